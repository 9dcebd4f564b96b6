// Plays the CAD application's part for one moulding: draws it from clicked points, solves it, draws it in 2D and builds its 3D model.
import com.dalmedex.icebox.icecore.aspects.BasicPolylineAspect;
import com.dalmedex.icebox.icecore.aspects.BasicPolylineAspect.SideOfLine;
import com.dalmedex.icebox.icecore.aspects.IcePolylineAspect;
import com.dalmedex.wallswindowsdoors.moulding.Moulding;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import net.dirtt.icebox.canvas2d.Ice2DContainer;
import net.dirtt.icebox.canvas2d.Ice2DLightShapeNode;
import net.dirtt.icelib.main.DrawMode;
import net.dirtt.icelib.main.OptionObject;
import net.dirtt.icelib.main.SolutionSetting;
import net.dirtt.icelib.main.TypeObject;
import net.dirtt.icelib.main.interactive.InteractivePolylineIntent;

import org.apache.batik.ext.awt.geom.Polygon2D;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Shape3D;

/**
 * Arguments: clicked world points as x,y; "left" for the left side; "closed" for a closed loop;
 * Key=Value for an attribute.
 */
public class MouldingExample {

	/**
	 * Every argument is handled before anything is placed, so "left", "closed" and Key=Value take
	 * effect wherever they stand among the points. An argument that is neither keyword and holds
	 * no "=" must be "x,y". Without a comma, xy[1] throws ArrayIndexOutOfBoundsException, and a
	 * part that is not a number throws NumberFormatException.
	 */
	public static void main( String[] args ) {
		Moulding moulding = new Moulding( "moulding-1", new TypeObject( "Arch_Crown_Moulding_A" ), new OptionObject( "CrownA" ) );
		BasicPolylineAspect aspect = (BasicPolylineAspect) moulding.getAspect( IcePolylineAspect.class );
		List<Point3d> clicks = new ArrayList<Point3d>();
		for( String arg: args ) {
			if( arg.equals( "left" ) ) {
				aspect.setSideOfLine( SideOfLine.LEFT_SIDE );
			}
			else if( arg.equals( "closed" ) ) {
				aspect.setClosedLoop( true );
			}
			else if( arg.contains( "=" ) ) {
				// Splits at the first "=", so "A=B=C" sets attribute "A" to "B=C", and "A=" sets
				// it to the empty string.
				moulding.setAttribute( arg.substring( 0, arg.indexOf( '=' ) ), arg.substring( arg.indexOf( '=' ) + 1 ) );
			}
			else {
				String[] xy = arg.split( "," );
				// Clicks lie in the plan, at z = 0.
				clicks.add( new Point3d( Double.parseDouble( xy[0] ), Double.parseDouble( xy[1] ), 0 ) );
			}
		}

		// Takes the first insertion type the moulding offers and casts the intent it returns for
		// that mode to a polyline intent.
		DrawMode mode = moulding.getInsertionTypes()[0];
		InteractivePolylineIntent intent = (InteractivePolylineIntent) moulding.getInteractiveIntent( mode );
		System.out.println( "snap ids: " + intent.getSnapIds().size() );
		intent.place( clicks );
		// Solving after place is what turns the clicks into the outline, the sizes and the model
		// read below.
		moulding.solve();

		Ice2DContainer container = new Ice2DContainer();
		moulding.draw2D( 1, container, new SolutionSetting() );
		StringBuilder outline = new StringBuilder();
		Ice2DLightShapeNode node = (Ice2DLightShapeNode) moulding.getIce2DNode();
		// With no node, the outline line prints with nothing after the colon.
		if( node != null ) {
			Polygon2D polygon = (Polygon2D) node.getShape();
			// Only the first npoints vertices of the polygon are read.
			for( int i = 0; i < polygon.npoints; ++i ) {
				outline.append( " (" + format( polygon.xpoints[i] ) + "," + format( polygon.ypoints[i] ) + ")" );
			}
		}
		System.out.println( "outline:" + outline );
		Point3f centre = moulding.getGeometricCenterPointLocal();
		System.out.println( "size: " + format( moulding.getXDimension() ) + " x " + format( moulding.getYDimension() ) + " x " + format( moulding.getZDimension() )
				+ ", centre (" + format( centre.x ) + ", " + format( centre.y ) + ", " + format( centre.z ) + ")" );
		Point3f base = moulding.getBasePoint3f();
		System.out.println( "base: (" + format( base.x ) + ", " + format( base.y ) + ", " + format( base.z ) + ")" );
		System.out.println( "grips: " + moulding.getGrips().size() );
		System.out.println( "2D nodes: " + container.getNodes().size() );

		Group model = moulding.get3DModel();
		int triangles = 0;
		// Each child is expected to be a group that holds the piece's Shape3D first. Dividing the
		// vertex count by three counts triangles, as in a plain triangle list, so 36 vertices give
		// 12.
		for( int i = 0; i < model.numChildren(); ++i ) {
			Shape3D piece = (Shape3D) ( (GroupNode) model.getChild( i ) ).getChild( 0 );
			triangles += piece.getGeometry().getVertexCount() / 3;
		}
		System.out.println( "3D pieces: " + model.numChildren() + ", triangles: " + triangles );
	}

	/**
	 * Whole values print without a fraction: 102.0f gives "102", -2.0f gives "-2", and 1.5f stays
	 * "1.5".
	 */
	private static String format( float value ) {
		return value == Math.round( value ) ? Integer.toString( Math.round( value ) ) : Float.toString( value );
	}
}
