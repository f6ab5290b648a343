/*
 * Draws text that may span several lines as an AWT component. The label is split on newlines, and
 * each line is drawn with one alignment: left, right or centered. Text, font, style and margin
 * setters only set the reCalcSize flag. reCalcSizes then measures the lines once, on the next
 * getPreferredSize or paint call. It also applies the stored style by replacing the component's
 * font.
 */
package com.brinoro.base;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;

/**
 * Defines a multi-line version of the Label widget, and defines public methods
 * to assign labels, set/get the alignment of the label, set/get the font style
 * of the label text, and to layout the component.
 *
 */
class MultiLabel extends Component {
    /**
     * paint treats any alignment outside these three values as CENTER.
     */
    public static final int LEFT = 0, CENTER = 1, RIGHT = 2;

    /**
     * Read only by constructors that take no margin, so changing it affects labels created
     * afterwards.
     */
    public static int defaultMargin = 2;

    private String lines[];

    /**
     * lineWidths runs parallel to lines, both of length numLines, and is filled only by
     * reCalcSizes.
     */
    private int numLines, margin, lineHeight, lineAscent, lineWidths[], maxWidth;

    private int alignment, style;

    /**
     * True while the cached metrics are stale; reCalcSizes leaves it true if no font is available
     * yet.
     */
    private boolean reCalcSize;

    public MultiLabel(String label, int margin, int alignment, int style)
    {
        initText(label);
        this.margin = margin;
        this.alignment = alignment;
        this.style = style;
        reCalcSize = true;
    }

    public MultiLabel(String label, int alignment, int style)
    {
        this(label, defaultMargin, alignment, style);
    }

    public MultiLabel(String label, int alignment)
    {
        this(label, defaultMargin, alignment, Font.PLAIN);
    }

    public MultiLabel(String label)
    {
        this(label, defaultMargin, MultiLabel.LEFT, Font.PLAIN);
    }

    public void setText(String label)
    {
        initText(label);
        reCalcSize = true;
        repaint();
    }

    @Override
    public void setFont(Font f)
    {
        super.setFont(f);
        invalidate();
        reCalcSize = true;
    }

    public void setStyle(int style)
    {
        this.style = style;
        invalidate();
        reCalcSize = true;
    }

    public String getText()
    {
        // StringTokenizer drops empty lines, so a label "a\n\nb" comes back as "a\nb".
        String retval = new String();
        for (int i = 0; i < numLines; i++)
            if (i == 0)
                retval = lines[i];
            else
                retval += "\n" + lines[i];
        return retval;
    }

    public int getStyle()
    {
        return style;
    }

    @Override
    public void setForeground(Color c)
    {
        super.setForeground(c);
    }

    public void setAlignment(int alignment)
    {
        switch (alignment)
        {
            case LEFT:
            case CENTER:
            case RIGHT:
                this.alignment = alignment;
                repaint();
                return;
            default:
                throw new IllegalArgumentException("improper alignment: " + alignment);
        }
    }

    public int getAlignment()
    {
        return alignment;
    }

    public void setMargin(int m)
    {
        margin = m;
        reCalcSize = true;
        invalidate();
    }

    public int getMargin()
    {
        return margin;
    }

    @Override
    public Dimension getPreferredSize()
    {
        reCalcSizes();
        // Some layout managers behave badly if a zero size preferred
        // size is returned, so return something sensible in this case.
        int tmpNumLines = (numLines != 0) ? numLines : 1;

        Dimension d = new Dimension(maxWidth + 2 * margin, tmpNumLines * lineHeight + 2 * margin);
        return (d);
    }

    @Override
    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }

    @Override
    public void setEnabled(boolean enable)
    {
        super.setEnabled(enable);
        repaint();
    }

    @Override
    public void paint(Graphics g)
    {
        reCalcSizes();
        Dimension d = getSize();
        if (isEnabled())
            g.setColor(Color.black);
        else
            g.setColor(Color.gray);
        g.setFont(getFont());
        // Baseline of the first line, centering the whole block: height 40, two lines of 15,
        // ascent 12 gives 12 + (40 - 30) / 2 = 17.
        int y = lineAscent + (d.height - numLines * lineHeight) / 2, x;
        for (int i = 0; i < numLines; i++, y += lineHeight)
        {
            switch (alignment)
            {
                case LEFT:
                    x = margin;
                    break;

                case RIGHT:
                    // Right alignment keeps the margin on the right edge; centering ignores the
                    // margin.
                    x = d.width - margin - lineWidths[i];
                    break;

                default:
                case CENTER:
                    x = (d.width - lineWidths[i]) / 2;
                    break;
            }
            g.drawString(lines[i], x, y);
        }
    }

    protected void initText(String label)
    {
        // Consecutive newlines count as one separator, and an empty label yields zero lines and
        // empty arrays.
        StringTokenizer t = new StringTokenizer(label, "\n");
        numLines = t.countTokens();
        lines = new String[numLines];
        lineWidths = new int[numLines];
        for (int i = 0; i < numLines; i++)
            lines[i] = t.nextToken();
    }

    protected void reCalcSizes()
    {
        if (!reCalcSize)
            return;

        Font font = getFont();
        if (font == null)
            return;

        // super.setFont is used instead of the override, which would set reCalcSize again. The
        // font is replaced only when the style actually differs.
        Font newf = new Font(font.getName(), this.style, font.getSize());
        if (!font.equals(newf))
            super.setFont(newf);

        FontMetrics fm = getFontMetrics(newf);
        lineHeight = fm.getHeight();
        lineAscent = fm.getAscent();
        maxWidth = 0;
        for (int i = 0; i < numLines; i++)
        {
            lineWidths[i] = fm.stringWidth(lines[i]);
            if (lineWidths[i] > maxWidth)
                maxWidth = lineWidths[i];
        }
        // Cleared only after every width is measured, so an early return on a null font retries on
        // the next call.
        reCalcSize = false;
    }

}
