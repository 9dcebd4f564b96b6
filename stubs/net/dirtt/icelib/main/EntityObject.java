// Stands in for the CAD application's entity base class: keeps the type, option, attributes, aspects, 2D node and flags that the application gives an entity.
package net.dirtt.icelib.main;

import com.dalmedex.icebox.icecore.aspects.IceDraw2DProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.dirtt.icebox.canvas2d.Ice2DContainer;
import net.dirtt.icebox.canvas2d.Ice2DNode;
import net.dirtt.icelib.main.attributes.Attribute;

public class EntityObject implements IceEntity {

	private String id;
	protected TypeObject currentType;
	protected OptionObject currentOption;
	protected Map<String, String> attributes = new HashMap<String, String>();
	private Map<Class<?>, Object> aspects = new HashMap<Class<?>, Object>();
	private IceDraw2DProvisoryAspect draw2DAspect;
	private Ice2DNode ice2DNode;
	private Set<Integer> cleanListeners = new HashSet<Integer>();
	private boolean modified = false;
	private boolean selected = false;

	public EntityObject( String id, TypeObject type, OptionObject option ) {
		this.id = id;
		this.currentType = type;
		this.currentOption = option;
		createAspects();
	}

	protected void createAspects() {
		draw2DAspect = new IceDraw2DProvisoryAspect();
		populateDraw2DProvisoryAspect( draw2DAspect );
		putAspect( IceDraw2DProvisoryAspect.class, draw2DAspect );
	}

	protected void populateDraw2DProvisoryAspect( IceDraw2DProvisoryAspect aspect ) {
	}

	public void putAspect( Class<?> key, Object aspect ) {
		aspects.put( key, aspect );
	}

	public Object getAspect( Class<?> key ) {
		return aspects.get( key );
	}

	public String getId() {
		return id;
	}

	public TypeObject getCurrentType() {
		return currentType;
	}

	public OptionObject getCurrentOption() {
		return currentOption;
	}

	/** Host-side: the application sets attributes as strings by key. */
	public void setAttribute( String key, String value ) {
		attributes.put( key, value );
	}

	public Attribute getAttributeObject( String key ) {
		String value = attributes.get( key );
		return value == null ? null : new Attribute( value );
	}

	public String getAttributeValueAsString( String key, String defaultValue ) {
		String value = attributes.get( key );
		return value == null ? defaultValue : value;
	}

	public float getAttributeValueAsFloat( String key ) {
		String value = attributes.get( key );
		return value == null ? 0 : Float.parseFloat( value );
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified( boolean modified ) {
		this.modified = modified;
		if( modified ) {
			cleanListeners.clear();
		}
	}

	public void modifyCurrentOption() {
	}

	public void solve() {
		if( modified ) {
			calculate();
			modified = false;
		}
	}

	public void calculate() {
		cleanListeners.clear();
	}

	public boolean isDirty( int listenerId ) {
		return !cleanListeners.contains( listenerId );
	}

	public void draw2D( int listenerId, Ice2DContainer container, SolutionSetting settings ) {
		if( isDirty( listenerId ) ) {
			draw2DAspect.draw( listenerId, this, container, settings );
			cleanListeners.add( listenerId );
		}
	}

	public Ice2DNode getIce2DNode() {
		return ice2DNode;
	}

	public void setIce2DNode( Ice2DNode node ) {
		ice2DNode = node;
	}

	public void cutFromTree2D() {
		if( ice2DNode != null ) {
			ice2DNode.removeFromContainer();
		}
	}

	public void destroy2DAsset() {
		cutFromTree2D();
	}

	public void setSelected( boolean selected, Solution solution ) {
		this.selected = selected;
	}

	public String getLayerName() {
		return "Layer_" + currentType.getId();
	}
}
