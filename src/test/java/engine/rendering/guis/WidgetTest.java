/*
 * Builds a widget tree whose test widgets append their names when rendered, then checks the
 * drawing order after each reordering call.
 */
package engine.rendering.guis;

import engine.rendering.guis.widgets.Label;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class WidgetTest
{
	private final StringBuilder m_drawn = new StringBuilder();

	private class Named extends Widget
	{
		private final String m_name;

		Named(String p_name)
		{
			m_name = p_name;
		}

		@Override
		public void OnRender()
		{
			m_drawn.append(m_name);
		}
	}

	private String Draw(Widget p_root)
	{
		// Cleared first, so each call returns only the names drawn by that render.
		m_drawn.setLength(0);
		p_root.Render();
		return m_drawn.toString();
	}

	@Test
	void ReorderingKeepsIdsAtTheirIndicesAndRenderDrawsParentsFirst()
	{
		Label l_root = new Label();
		Named a = new Named("A"), b = new Named("B"), c = new Named("C"), d = new Named("D");
		l_root.AddWidget(a);
		l_root.AddWidget(b);
		l_root.AddWidget(c);
		l_root.AddWidget(d);
		a.AddWidget(new Named("a"));
		// The child a is drawn right after A, before A's later siblings.
		assertEquals("AaBCD", Draw(l_root));

		// Each step moves widgets by the IDs the steps before left them with.
		b.BringForward();
		assertEquals("AaCBD", Draw(l_root));
		b.SendBackward();
		c.SendBackward();
		assertEquals("AaCBD", Draw(l_root));
		a.BringToFront();
		// A moves to the end of the order, after D, and its child moves with it.
		assertEquals("CBDAa", Draw(l_root));
		d.SendToBack();
		assertEquals("DCBAa", Draw(l_root));
		l_root.RemoveWidget(c);
		b.BringForward();
		// Removing C from D C B A leaves D B A, and B then moves one step forward past A.
		assertEquals("DAaB", Draw(l_root));
		a.SendToBack();
		d.BringToFront();
		assertEquals("AaBD", Draw(l_root));
	}
}
