// Stands in for the CAD application's polyline draw tool: keeps its client, id and snap ids, and places the client from clicked world points.
package net.dirtt.icelib.main.interactive;

import com.dalmedex.icebox.icecore.aspects.BasicPolylineAspect;
import com.dalmedex.icebox.icecore.aspects.IcePolylineAspect;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.dirtt.icelib.main.TransformableEntity;

public class InteractivePolylineIntent extends InteractiveIntent {

	private InteractiveIntentClient client;
	private int id;
	private List<String> snapIds;

	public InteractivePolylineIntent( InteractiveIntentClient client, int id, List<String> snapIds ) {
		this.client = client;
		this.id = id;
		this.snapIds = snapIds;
	}

	/** Host-side. */
	public int getId() {
		return id;
	}

	/** Host-side. */
	public List<String> getSnapIds() {
		return snapIds;
	}

	/** Host-side: what the user's clicks do. The first point becomes the base point and the first segment the local +x axis. */
	public void place( List<Point3d> worldPoints ) {
		TransformableEntity entity = (TransformableEntity) client;
		BasicPolylineAspect aspect = (BasicPolylineAspect) entity.getAspect( IcePolylineAspect.class );
		Vector3d rotation = new Vector3d();
		aspect.setPolylinePoints( getLocalShapeFromWorldShape( worldPoints, rotation ) );
		if( !worldPoints.isEmpty() ) {
			entity.setBasePoint( new Point3f( worldPoints.get( 0 ) ) );
			entity.setRotationVector( new Vector3f( rotation ) );
		}
		entity.setModified( true );
	}

	/** The first point becomes the origin and the first segment's heading +x; rotationOut.z is that heading's angle. */
	public static ArrayList<Point3d> getLocalShapeFromWorldShape( List<Point3d> world, Vector3d rotationOut ) {
		ArrayList<Point3d> local = new ArrayList<Point3d>( world.size() );
		if( world.isEmpty() ) {
			return local;
		}
		Point3d origin = world.get( 0 );
		double angle = 0;
		if( world.size() > 1 ) {
			angle = Math.atan2( world.get( 1 ).y - origin.y, world.get( 1 ).x - origin.x );
		}
		rotationOut.set( 0, 0, angle );
		double cos = Math.cos( -angle );
		double sin = Math.sin( -angle );
		for( Point3d p: world ) {
			double x = p.x - origin.x;
			double y = p.y - origin.y;
			local.add( new Point3d( x * cos - y * sin, x * sin + y * cos, p.z - origin.z ) );
		}
		return local;
	}
}
