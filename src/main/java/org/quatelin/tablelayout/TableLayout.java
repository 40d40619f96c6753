/*
 * A Swing layout manager that places components row by row, in container order, in equal-width
 * columns. Spans are parsed once in addLayoutComponent and kept per component. rowHeights and
 * layoutContainer use the same wrap rule, so both agree on where each row starts. size works out
 * the preferred or minimum size from the widest per-column need and the row heights, while
 * layoutContainer divides the real width among the columns.
 */
package org.quatelin.tablelayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Raspored u redovima sa zadatim brojem kolona ("cols=8 rgap=10 cgap=10"); svaka komponenta
 * zauzima onoliko kolona koliko kaze njeno ogranicenje "cspan=N" (podrazumevano 1).
 */
public class TableLayout implements LayoutManager2 {

	private int cols = 1, rgap, cgap;
	private final Map<Component, Integer> spans = new HashMap<Component, Integer>();

	public TableLayout(String params) {
		// Each token is name=value; unknown names are ignored, but their value must still parse as
		// an integer.
		for (String p : params.trim().split("\\s+")) {
			String[] kv = p.split("=");
			int v = Integer.parseInt(kv[1]);
			if (kv[0].equals("cols")) cols = v;
			else if (kv[0].equals("rgap")) rgap = v;
			else if (kv[0].equals("cgap")) cgap = v;
		}
	}

	public void addLayoutComponent(Component comp, Object constraints) {
		int span = 1;
		if (constraints instanceof String && ((String) constraints).startsWith("cspan=")) {
			span = Integer.parseInt(((String) constraints).substring(6).trim());
		}
		// Spans are clamped to 1..cols: cspan=0 becomes 1, and cspan=12 with 8 columns becomes 8,
		// so no component is wider than a row.
		spans.put(comp, Math.max(1, Math.min(span, cols)));
	}

	public void addLayoutComponent(String name, Component comp) {
		addLayoutComponent(comp, name);
	}

	public void removeLayoutComponent(Component comp) {
		spans.remove(comp);
	}

	private int span(Component c) {
		Integer s = spans.get(c);
		// A component that never went through addLayoutComponent gets span 1.
		return s == null ? 1 : s;
	}

	/** Visina svakog reda; komponente idu redom, novi red kad tekuci nema mesta. */
	private int[] rowHeights(Container parent, boolean preferred) {
		int n = parent.getComponentCount();
		// n+1 slots are always enough, since each component opens at most one new row.
		int[] h = new int[n + 1];
		int row = 0, col = 0;
		for (int i = 0; i < n; i++) {
			Component c = parent.getComponent(i);
			int s = span(c);
			if (col + s > cols) {
				row++;
				col = 0;
			}
			Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
			h[row] = Math.max(h[row], d.height);
			col += s;
		}
		// A container with no components gives no rows, so size adds no row gaps.
		int[] r = new int[n == 0 ? 0 : row + 1];
		System.arraycopy(h, 0, r, 0, r.length);
		return r;
	}

	private Dimension size(Container parent, boolean preferred) {
		int colWidth = 0;
		for (Component c : parent.getComponents()) {
			Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
			int s = span(c);
			// The width this span needs per column, rounded up, after taking out the gaps it
			// covers: 100 px over 2 columns with cgap 10 needs (100-10+1)/2 = 45 per column, and
			// 2*45+10 = 100.
			colWidth = Math.max(colWidth, (d.width - (s - 1) * cgap + s - 1) / s);
		}
		int[] rows = rowHeights(parent, preferred);
		int height = 0;
		for (int h : rows) height += h;
		height += Math.max(0, rows.length - 1) * rgap;
		Insets in = parent.getInsets();
		return new Dimension(cols * colWidth + (cols - 1) * cgap + in.left + in.right, height + in.top + in.bottom);
	}

	public Dimension preferredLayoutSize(Container parent) {
		return size(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return size(parent, false);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int width = parent.getWidth() - in.left - in.right;
		// A double keeps rounding errors from building up: 300 px, 8 columns and cgap 10 give
		// 28.75 per column, and x is rounded per column.
		double colWidth = (width - (cols - 1) * cgap) / (double) cols;
		int[] rows = rowHeights(parent, true);
		int row = 0, col = 0, y = in.top;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			int s = span(c);
			if (col + s > cols) {
				y += rows[row++] + rgap;
				col = 0;
			}
			int x = in.left + (int) Math.round(col * (colWidth + cgap));
			int w = (int) Math.round(s * colWidth + (s - 1) * cgap);
			// Every component fills its row's full height, even when its own preferred height is
			// smaller.
			c.setBounds(x, y, w, rows[row]);
			col += s;
		}
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	public void invalidateLayout(Container target) {
	}
}
