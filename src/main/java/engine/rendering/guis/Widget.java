/*
 * Keeps a tree of GUI widgets in which each child's place in its parent's list is both its draw
 * order and its stored ID. AddWidget and RemoveWidget attach and detach children and keep every
 * sibling's ID equal to its list index. The four reordering methods swap or rotate entries in the
 * parent's list and update the IDs to match. Render runs a widget's own OnRender and then recurses
 * into its children in list order.
 */
package engine.rendering.guis;

import jamJar.core.dataStructures.IComparator;
import jamJar.core.dataStructures.lists.ArrayList;
import jamJar.core.math.Rectangle;
import jamJar.core.math.vectors.Vector2f;

public abstract class Widget
{
	/**
	 * Children in render order; each child's m_ID is its index in this list.
	 */
	private final ArrayList<Widget> m_widgets = new ArrayList<>();

	/**
	 * Index in the parent's child list, or -1 while the widget has no parent.
	 */
	private int       m_ID     = -1;
	private Rectangle m_bounds = new Rectangle(0, 0, 100, 100);
	private Widget    m_parent = null;

	//+--------------------------------------------------+
	//|							GETTERS							 |
	//+--------------------------------------------------+
	public final Rectangle GetBounds()
	{
		return this.m_bounds;
	}

	public final Vector2f GetPosition()
	{
		return this.m_bounds.GetPosition();
	}

	public final Vector2f GetSize()
	{
		return this.m_bounds.GetSize();
	}
	//+--------------------------------------------------+



	//+--------------------------------------------------+
	//|							SETTERS							 |
	//+--------------------------------------------------+
	public final void SetBounds(Rectangle bounds)
	{
		// Stores the caller's rectangle itself, so later changes the caller makes to it move or
		// resize this widget.
		this.m_bounds = bounds;
	}

	public final void SetPosition(Vector2f position)
	{
		this.m_bounds.SetPosition(position);
	}

	public final void SetSize(Vector2f size)
	{
		this.m_bounds.SetSize(size);
	}
	//+--------------------------------------------------+



	//+--------------------------------------------------+
	//|							PUBLICS							 |
	//+--------------------------------------------------+
	public final void AddWidget(Widget widget)
	{
		// A widget that already has a parent is ignored rather than moved, so call RemoveWidget on
		// the old parent first.
		if(widget.m_parent != null) return;

		this.m_widgets.Add(widget);
		widget.m_parent = this;
		// The new child sits at the end, e.g. adding to a parent with two children gives it ID 2.
		widget.m_ID = this.m_widgets.Count() - 1;
	}

	public final void RemoveWidget(Widget widget)
	{
		// Only the actual parent can detach a child, which also guarantees that m_ID indexes into
		// this list.
		if(widget.m_parent != this) return;

		// E.g. removing ID 1 from [A, B, C] leaves [A, C], and the loop below changes C's ID from
		// 2 to 1.
		this.m_widgets.RemoveAt(widget.m_ID);

		// Widgets after the removed one shift down by one index
		for(int i = widget.m_ID; i < this.m_widgets.Count(); i++) this.m_widgets.Get(i).m_ID = i;

		widget.m_parent = null;
		// Reset so that a later AddWidget on any parent is accepted.
		widget.m_ID = -1;
	}

	public final void BringForward()
	{
		if(this.m_parent == null) return;
		ArrayList<Widget> parentWidgets = this.m_parent.m_widgets;

		// Already last in the list, so there is nothing to swap with.
		if(this.m_ID >= parentWidgets.Count() - 1) return;
		
		// Swaps places and IDs with the next sibling, e.g. the widgets at 1 and 2 trade places.
		Widget next = parentWidgets.Get(this.m_ID + 1);
		next.m_ID = this.m_ID;
		parentWidgets.Set(this.m_ID, next);
		parentWidgets.Set(++this.m_ID, this);
	}

	public final void SendBackward()
	{
		if(this.m_parent == null) return;
		ArrayList<Widget> parentWidgets = this.m_parent.m_widgets;

		if(this.m_ID <= 0) return;
		
		Widget prev = parentWidgets.Get(this.m_ID - 1);
		prev.m_ID = this.m_ID;
		parentWidgets.Set(this.m_ID, prev);
		parentWidgets.Set(--this.m_ID, this);
	}

	public final void BringToFront()
	{
		if(this.m_parent == null) return;
		ArrayList<Widget> parentWidgets = this.m_parent.m_widgets;

		if(this.m_ID >= parentWidgets.Count() - 1) return;

		int i;
		// Shifts every later sibling down one slot, then puts this widget in the last slot, e.g.
		// [A, B, C] with A brought to front becomes [B, C, A] with IDs 0, 1 and 2.
		for(i = this.m_ID; i < parentWidgets.Count() - 1; i++)
		{
			Widget next = parentWidgets.Get(i + 1);
			parentWidgets.Set(i, next);
			--next.m_ID;
		}
		parentWidgets.Set(i, this);
		this.m_ID = i;
	}

	public final void SendToBack()
	{
		if(this.m_parent == null) return;
		ArrayList<Widget> parentWidgets = this.m_parent.m_widgets;

		if(this.m_ID <= 0) return;

		int i;
		// Mirrors BringToFront: earlier siblings move up one slot and this widget lands at index
		// 0.
		for(i = this.m_ID; i > 0; i--)
		{
			Widget prev = parentWidgets.Get(i - 1);
			parentWidgets.Set(i, prev);
			++prev.m_ID;
		}
		parentWidgets.Set(0, this);
		this.m_ID = 0;
	}

	public final void Render()
	{
		this.OnRender();

		// Children render after their parent and in list order, so index 0 goes first.
		for(Widget widget : this.m_widgets) widget.Render();
	}
	//+--------------------------------------------------+



	//+--------------------------------------------------+
	//|							ABSTRACTS						 |
	//+--------------------------------------------------+
	public abstract void OnRender();
	//+--------------------------------------------------+



	//+--------------------------------------------------+
	//|						PRIVATE CLASSES					 |
	//+--------------------------------------------------+
	private static class WidgetComparator implements IComparator<Widget>
	{
		@Override
		public int Compare(Widget left, Widget right)
		{
			return right.m_ID - left.m_ID;
		}
	}
	//+--------------------------------------------------+
}
