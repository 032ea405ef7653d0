/*
 * Stores named rendering properties in a VariableCollection; setting, reading, merging and
 * clearing all go through it.
 */
package executing.components;

import engine.ecs.Component;

import jamJar.core.dataStructures.VariableCollection;

//Materials are a Component holding the named properties an entity is rendered with
public class Material extends Component {
	private final VariableCollection m_variables;


	public Material() {
		m_variables = new VariableCollection();
	}
	public Material(Material other) {
		// Builds a separate VariableCollection from the other's.
		m_variables = new VariableCollection(other.GetVariables());
	}


	//-- Modifiers
	public void SetProperty(String name, Object value) { m_variables.SetVariable(name, value); }


	//-- Getters
	public <T> T GetProperty(String name, T defaultValue) {
		return m_variables.GetVariable(name, defaultValue);
	}
	public <T> T GetProperty(String name) {
		// Passes null as the default value.
		return GetProperty(name, null);
	}


	//-- Utility
	public void AddProperties(VariableCollection variableCollection) { m_variables.AddVariables(variableCollection); }
	/**
	 * Merges another material's properties into this one through AddVariables.
	 */
	public void AddProperties(Material other) { m_variables.AddVariables(other.GetVariables()); }

	/**
	 * Empties only this material's collection; a Material copied from it earlier keeps its own
	 * collection.
	 */
	public void ClearProperties() { m_variables.ClearVariables(); }


	//-- Getters
	public VariableCollection GetVariables() { return m_variables; }


	@Override
	protected Component Clone() {
		return new Material(this);
	}
}
