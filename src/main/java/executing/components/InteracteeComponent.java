/*
 * Tags an entity with a name it is known by as an interactee; Clone makes a new component carrying
 * the same name.
 */
package executing.components;

import engine.ecs.Component;

public class InteracteeComponent extends Component {
	private final String m_name;
	public InteracteeComponent(String name) {
		m_name = name;
	}


	public String GetName() { return m_name; }

	@Override
	protected Component Clone() {
		return new InteracteeComponent(m_name);
	}
}
