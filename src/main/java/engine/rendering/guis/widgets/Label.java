/*
 * A widget whose OnRender draws nothing, so rendering it only renders its children.
 */
package engine.rendering.guis.widgets;

import engine.rendering.guis.Widget;

public class Label extends Widget
{
	@Override
	public void OnRender()
	{

	}
}
