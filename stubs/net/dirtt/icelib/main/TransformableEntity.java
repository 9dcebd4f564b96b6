// Stands in for the CAD application's placed entity: keeps a base point, a rotation in radians, dimensions and a local centre point, and runs the calculation steps.
package net.dirtt.icelib.main;

import com.dalmedex.icebox.icecore.aspects.BasicPolylineAspect;
import com.dalmedex.icebox.icecore.aspects.IcePolylineAspect;

import java.util.ArrayList;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

public class TransformableEntity extends EntityObject {

	private Point3f basePoint = new Point3f();
	private Vector3f rotation = new Vector3f();
	private float xDimension, yDimension, zDimension;
	private Point3f centerPointLocal = new Point3f();

	public TransformableEntity( String id, TypeObject type, OptionObject option ) {
		super( id, type, option );
	}

	public void calculate() {
		calculateLocalSpace();
		calculateDimensionsCenterPoint();
		super.calculate();
	}

	public void calculateLocalSpace() {
	}

	protected void calculateDimensionsCenterPoint() {
	}

	/** The translation to the base point times the turn of rotation.z about the up axis. */
	public Matrix4d getEntWorldSpaceMatrix() {
		Matrix4d mat = new Matrix4d();
		mat.rotZ( rotation.z );
		mat.setTranslation( new Vector3d( basePoint ) );
		return mat;
	}

	public Point3f getBasePoint3f() {
		return new Point3f( basePoint );
	}

	public void setBasePoint( float x, float y, float z ) {
		basePoint.set( x, y, z );
	}

	public void setBasePoint( Point3f p ) {
		basePoint.set( p );
	}

	/** Host-side. */
	public Vector3f getRotationVector() {
		return new Vector3f( rotation );
	}

	public void setRotationVector( Vector3f v ) {
		rotation.set( v );
	}

	public float getXDimension() {
		return xDimension;
	}

	public void setXDimension( float x ) {
		xDimension = x;
	}

	public float getYDimension() {
		return yDimension;
	}

	public void setYDimension( float y ) {
		yDimension = y;
	}

	public float getZDimension() {
		return zDimension;
	}

	public void setZDimension( float z ) {
		zDimension = z;
	}

	public Point3f getGeometricCenterPointLocal() {
		return new Point3f( centerPointLocal );
	}

	public void setGeometricCenterPointLocal( Point3f p ) {
		centerPointLocal.set( p );
	}

	/** Gives the copy this entity's attributes, transform and polyline (points copied, side, closed). */
	public TransformableEntity buildClone( TransformableEntity copy ) {
		copy.attributes.putAll( attributes );
		copy.setBasePoint( basePoint );
		copy.setRotationVector( rotation );
		Object from = getAspect( IcePolylineAspect.class );
		Object to = copy.getAspect( IcePolylineAspect.class );
		if( from instanceof BasicPolylineAspect && to instanceof BasicPolylineAspect ) {
			BasicPolylineAspect source = (BasicPolylineAspect) from;
			BasicPolylineAspect target = (BasicPolylineAspect) to;
			ArrayList<Point3d> points = new ArrayList<Point3d>();
			for( Point3d p: source.getPolylinePoints() ) {
				points.add( new Point3d( p ) );
			}
			target.setPolylinePoints( points );
			target.setSideOfLine( source.getSideOfLine() );
			target.setClosedLoop( source.isClosedLoop() );
		}
		return copy;
	}
}
