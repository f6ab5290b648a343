/*
 * Turns a command's captured output into a table of strings and reads numbers from it. Only the
 * stdout bytes at index 0 are used. Each line is trimmed and split with a regular expression,
 * which by default matches runs of whitespace. Parsing is lazy: getNoOfLines and getString parse
 * with the default separator on first use. An explicit parse call re-splits with another separator
 * and replaces the table. get converts one cell into a double and handles percent and k/M
 * suffixes.
 */
package com.brinoro.monitor.collector.generic;

import com.brinoro.monitor.collector.CollectException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommandParser {

    private static final String DEFAULT_COLUMN_SEPARATOR = "\\s+";

    /**
     * Index 0 holds stdout and index 1 holds stderr, in the form execCommand returns.
     */
    private byte[][] bytes;
    private String[][] lines;
    private boolean bytesParsed;

    public CommandParser(byte[][] bytes) {
        this.bytes = bytes;
    }

    public String getUnparsedResult() {
        return bytesToString();
    }

    public void parse() throws CollectException {
        doParse(DEFAULT_COLUMN_SEPARATOR);
    }

    public void parse(String columnSeparator) throws CollectException {
        doParse(columnSeparator);
    }

    public int getNoOfLines() throws CollectException {
        if (!bytesParsed) {
            parse();
        }
        return lines.length;
    }

    public String getString(int row, int col) throws CollectException {
        if (!bytesParsed) {
            parse();
        }
        rangeCheck(row, col);
        String[] cols = lines[row];
        return cols[col];
    }

    /**
     * Numbers use US formatting, so '1,234.5' reads as 1234.5. A trailing '%' switches to a
     * percent parser and multiplies back by 100: '45%' parses as 0.45 and returns 45. A trailing k
     * or K is stripped and the value multiplied by 1024, so '12k' gives 12288; m or M uses
     * 1048576, so '2M' gives 2097152. Strings of one character skip suffix handling, so a lone 'k'
     * fails to parse.
     */
    public double get(int row, int col) throws CollectException {
        String dataStr = getString(row, col);
        double multiplier = 1;
        Locale loc = Locale.US;
        NumberFormat parser = NumberFormat.getNumberInstance(loc);
        if (dataStr.length() > 1) {
            boolean skipLastChar = false;
            char lastChar = dataStr.charAt(dataStr.length() - 1);
            switch(lastChar) {
            case '%':
                parser = NumberFormat.getPercentInstance(loc);
                multiplier = 100;
                break;
            case 'k':
            case 'K':
                multiplier = 1024;
                skipLastChar = true;
                break;
            case 'm':
            case 'M':
                multiplier = 1048576;
                skipLastChar = true;
                break;
            }
            if (skipLastChar) {
                dataStr = dataStr.substring(0, dataStr.length() - 1);
            }
        }
        Number parsed;
        try {
            // NumberFormat reads the longest numeric prefix, so '12abc' yields 12; only text with
            // no leading number throws.
            parsed = parser.parse(dataStr);
        } catch (ParseException pe) {
            throw new CollectException("Error parsing string into a number: " + dataStr);
        }
        return parsed.doubleValue() * multiplier;
    }

    /**
     * Rows can differ in column count, so the column is checked against that row's own length.
     */
    private void rangeCheck(int row, int col) throws CollectException {
        if (row >= lines.length)
            throw new CollectException("Row out of bounds: " + row + ", Max rows: " + lines.length);
        String[] cols = lines[row];
        if (col >= cols.length)
            throw new CollectException("Column out of bounds: " + col + ", Max cols: " + cols.length);
    }

    private void doParse(String colSep) throws CollectException {
        try {
            lines = parse(bytes, colSep);
        } catch (IOException ioe) {
            String msg = "Can't parse result";
            if (ioe.getMessage() != null) msg += ". " + ioe.getMessage();
            throw new CollectException(msg);
        }
        bytesParsed = true;
    }

    private String[][] parse(byte[][] bytes, String colSep) throws IOException {
        List<String[]> list = new ArrayList<String[]>();
        BufferedReader rdr = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes[0])));
        String line = rdr.readLine();
        while(line != null) {
            line = line.trim();
            // A blank line trims to the empty string, which splits into one empty column, so it
            // still counts as a row.
            String[] cols = parseCols(line, colSep);
            list.add(cols);
            line = rdr.readLine();
        }
        return list.toArray(new String[0][0]);
    }

    private String[] parseCols(String line, String colSep) {
        return line.split(colSep);
    }

    /**
     * Reads the parsed table, so a parse must have happened first; each row's cells are written as
     * [row,col] = 'value' on one line.
     */
    public String parsedResultToString() {
        StringBuilder sb = new StringBuilder();
        int i=0;
        for(String[] line: lines) {
            int j=0;
            for(String col: line) {
                sb.append(" [").append(i).append(",").append(j++).append("] = '")
                  .append(col).append("'");
            }
            i++;
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Rebuilds the stdout text with each line ending in '\n'; stderr is not included.
     */
    private String bytesToString() {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader rdr = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes[0])));
            String line = rdr.readLine();
            while(line != null) {
                sb.append(line).append('\n');
                line = rdr.readLine();
            }
        } catch (IOException ioe) {
        }
        return sb.toString();
    }

}
