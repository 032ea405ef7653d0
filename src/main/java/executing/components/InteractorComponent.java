/*
 * Tags an entity with an interactor name that is fixed at construction; Clone builds a new
 * component with that same name.
 */
package executing.components;

import engine.ecs.Component;

public class InteractorComponent extends Component {
	private final String m_name;
	public InteractorComponent(String name) {
		m_name = name;
	}


	public String GetName() { return m_name; }


	@Override
	protected Component Clone() {
		return new InteractorComponent(m_name);
	}
}
