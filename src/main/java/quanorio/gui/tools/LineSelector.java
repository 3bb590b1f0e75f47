package quanorio.gui.tools;

/**
 * Selection contract for a line-based view. Lines can be toggled one at a time, selected by range
 * or all at once, or inverted. selectAll covers only the lines made selectable by
 * setLinesRangeSelectable.
 */
public interface LineSelector {

    /**
     * Returns an array with all the selected lines.
     *
     * @return an array with objects of line selected
     */
    public Object[]
            getLineSelected();

    /**
     * Set the range of lines that will be selectable (if any).
     *
     * @param start the start line of the selectable range
     * @param end the end line of the selectable range
     */
    public void setLinesRangeSelectable(int start, int end);

    /**
     * select or deselect a particular line according to the parameter line.
     * @param line the line to select or deselect
     * @return true if line is selected
     */
    public boolean selectLine(int line);

    /**
     * Deselect all lines.
     */
    public void deselectAll();

    /**
     * Select all selectable lines.
     */
    public void selectAll();

    /**
     * Inverse the current selection, deselect selected lines and select
     * unselected lines.
     */
    public void inverseSelection();

    /**
     * Select range of line.
     * @param from the start line
     * @param to the end line
     */
    public void selectRange(int from, int to);

}
