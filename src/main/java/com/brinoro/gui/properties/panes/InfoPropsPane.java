package com.brinoro.gui.properties.panes;

/**
 * An information pane showing only a title and a description.
 *
 */
public class InfoPropsPane extends AbstractPropsPane {

	/**
	 * An information pane
	 *
	 * @param resourcePrefix the prefix of the resource name. All keys of the resource will have
	 * this prefix added (e.g. the infopanel with resource prefix "Info" will get the title from
	 * the key Info.title).
	 */
	public InfoPropsPane(String resourcePrefix) {
		// This pane has no controls. Only the title and description from the key prefix are shown,
		// and apply always succeeds.
		super(resourcePrefix);
	}

	/**
	 * {@inheritDoc}
	 */
        @Override
	public void initProps() {
	}

	/**
	 * {@inheritDoc}
	 */
        @Override
	public boolean applyProps() {
		return true;
	}
}
