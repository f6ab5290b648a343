package com.brinoro.worker;

import com.ideit.io.ByteOutputStream;
import com.ideit.io.Unmarshaller;
import com.brinoro.task.runtime.exec.ScenarioExecNode;

import java.io.IOException;
import java.io.ObjectOutputStream;

public class ScenarioMarshalHandler {

	// stream header, conform to java.io.ObjectOutputStream
	static byte[] STREAM_HEADER = new byte[4];
	static {
		// The standard ObjectOutputStream header, re-written by hand after the bytes the stream
		// emitted on its own are discarded.
		STREAM_HEADER[0] = (byte) 0xAC; // STREAM_MAGIC
		STREAM_HEADER[1] = (byte) 0xED;
		STREAM_HEADER[2] = 0x00; // STREAM_VERSION
		STREAM_HEADER[3] = 0x05;
	}

	// byte arrays containing serialized scenarios
	// all reads of scenarios use same arrays to reduce memory usage
	ScenarioMarshaller[] marshallers;

	// constructor
	ScenarioMarshalHandler(ScenarioExecNode[] scenarios) {
		init(scenarios);
	}

	// initialization
	void init(ScenarioExecNode[] scenarios) {
		// Marshallers match the scenarios array by index.
		marshallers = new ScenarioMarshaller[scenarios.length];
		for (int i = 0; i < scenarios.length; i++) {
			marshallers[i] = new ScenarioMarshaller(scenarios[i]);
		}
	}

	ScenarioExecNode copy(int index) {
		return marshallers[index].copy();
	}

	/**
	 * class that stores serialized version of a scenario.
	 */
	class ScenarioMarshaller {

		// unmarshaler
		private Unmarshaller unmarshaller = new Unmarshaller();

		/** Scenario serialized into a byte array. */
		private byte[] bytes;

		ScenarioMarshaller(ScenarioExecNode scenario) {
			init(scenario);
		}

		/**
		 * The shared unmarshaller is guarded by the lock. Each call returns a new deserialized
		 * copy of the scenario.
		 */
		synchronized ScenarioExecNode copy() {
			try {
				return (ScenarioExecNode) unmarshaller.unmarshal(bytes);
			} catch (IOException e) {
				throw new RuntimeException("I/O error in internal byte array", e);
			}
		}

		/* Writes a serialized object into a byte array. */
		private void init(ScenarioExecNode scenario) {
			try {
				// don't close streams - no sockets or files involved
				ByteOutputStream bstream = new ByteOutputStream(64);
				ObjectOutputStream ostream = new ObjectOutputStream(bstream);
				// setup output
				ostream.reset(); // for unique root node identification
				// write header (we don't want to flush)
				ostream.flush(); // because all info may be already written
				// Discards everything emitted so far, so the array holds exactly the 4-byte header
				// followed by the scenario.
				bstream.reset(); // reset to clear written header
				bstream.write(STREAM_HEADER, 0, 4);
				// write
				ostream.writeObject(scenario);
				ostream.flush();
				bytes = bstream.toByteArray();
			} catch (IOException e) {
				throw new RuntimeException("I/O error in internal byte array", e);
			}
		}
	}
}
