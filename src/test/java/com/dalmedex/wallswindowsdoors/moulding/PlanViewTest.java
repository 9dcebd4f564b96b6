package com.dalmedex.wallswindowsdoors.moulding;

import static com.dalmedex.wallswindowsdoors.moulding.Mouldings.*;
import static org.junit.Assert.*;

import com.dalmedex.icebox.icecore.aspects.BasicPolylineAspect.SideOfLine;

import java.awt.Color;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import net.dirtt.icebox.canvas2d.Ice2DContainer;
import net.dirtt.icebox.canvas2d.Ice2DLightShapeNode;
import net.dirtt.icelib.main.DrawMode;
import net.dirtt.icelib.main.SolutionSetting;
import net.dirtt.icelib.main.interactive.InteractivePolylineIntent;

import org.apache.batik.ext.awt.geom.Polygon2D;
import org.junit.Test;

public class PlanViewTest {

	@Test
	public void drawToolPlacesTheMouldingFromClickedWorldPoints() {
		Moulding moulding = create( "PlanA" );
		assertArrayEquals( new DrawMode[] { DrawMode.DRAW }, moulding.getInsertionTypes() );
		InteractivePolylineIntent intent = (InteractivePolylineIntent) moulding.getInteractiveIntent( DrawMode.DRAW );
		// The dragging test in EditingTest expects two snap rules for each of these 44 ids.
		assertEquals( 108, intent.getId() );
		assertEquals( 44, intent.getSnapIds().size() );
		assertTrue( intent.getSnapIds().contains( "WallSetIntersectionCornerLR7" ) );

		intent.place( points( 10, 10, 10, 110, -40, 110 ) );
		moulding.solve();
		// The first click becomes the base point. The first segment points along +y, so the
		// rotation is PI/2, and local points are world offsets turned by -90 degrees: the offset
		// (-50,100) becomes (100,50).
		assertEquals( new Point3f( 10, 10, 0 ), moulding.getBasePoint3f() );
		assertEquals( Math.PI / 2, moulding.getRotationVector().z, 1e-6 );
		assertEquals( "(0,0) (100,0) (100,50)", xy( moulding.getPolylinePoints() ) );
		// The ortho snap lines keep the clicked world points.
		assertEquals( "(10,10) (10,110) (-40,110)", xy( moulding.getPotentialOrthoSnapLines() ) );
	}

	@Test
	public void outlineIsThePolylineAndItsOffsetReadAsOneRing() {
		// On the right side, the outline runs along the offset 2 to the right of travel, with its
		// outer corner at (102,-2), then comes back along the polyline in reverse.
		assertEquals( "(0,-2) (102,-2) (102,50) (100,50) (100,0) (0,0)", xy( place( create( "PlanA" ), 0, 0, 100, 0, 100, 50 ).get2dPoints() ) );

		Moulding left = create( "PlanA" );
		polyline( left ).setSideOfLine( SideOfLine.LEFT_SIDE );
		// On the left side, the outline runs along the polyline first, then comes back along the
		// offset inside the turn.
		assertEquals( "(0,0) (100,0) (100,50) (98,50) (98,2) (0,2)", xy( place( left, 0, 0, 100, 0, 100, 50 ).get2dPoints() ) );

		Moulding closed = create( "PlanA" );
		polyline( closed ).setClosedLoop( true );
		// For a closed loop, the outer ring runs from (-2,-2) back to itself, then the inner ring
		// runs from (0,0) back to itself, walked the other way.
		assertEquals( "(-2,-2) (102,-2) (102,102) (-2,102) (-2,-2) (0,0) (0,100) (100,100) (100,0) (0,0)", xy( place( closed, 0, 0, 100, 0, 100, 100, 0, 100 ).get2dPoints() ) );

		// A straight middle point stays a vertex on both sides of the outline.
		assertEquals( "(0,-2) (100,-2) (200,-2) (200,0) (100,0) (0,0)", xy( place( create( "PlanA" ), 0, 0, 100, 0, 200, 0 ).get2dPoints() ) );
		assertTrue( place( create( "PlanA" ) ).get2dPoints().isEmpty() );
	}

	@Test
	public void drawingPutsOneStyledShapeNodeAndSwapsItsShapeWhenTheOutlineChanges() {
		Moulding moulding = place( create( "PlanA" ), 0, 0, 100, 0, 100, 50 );
		// Grip painters are set up before the first draw.
		moulding.setupGripPainters();
		Ice2DContainer container = new Ice2DContainer();
		moulding.draw2D( 1, container, new SolutionSetting() );

		Ice2DLightShapeNode node = (Ice2DLightShapeNode) moulding.getIce2DNode();
		assertSame( node, container.getNodes().get( 0 ) );
		assertEquals( "(0,-2) (102,-2) (102,50) (100,50) (100,0) (0,0)", xy( polygonPoints( node.getShape() ) ) );
		assertEquals( new Color( 98, 95, 88 ), node.getBorderColor() );
		assertEquals( new Color( 140, 137, 126 ), node.getFillColor() );
		assertTrue( node.isFill() );
		assertEquals( 0.5f, node.getFillOpacity(), 0 );
		assertTrue( node.isVisible() );
		assertEquals( moulding.getLayerName(), node.getLayer() );
		assertSame( moulding, node.getEntity() );

		// Nothing changed: the next draw draws nothing, so the hidden node stays hidden.
		moulding.set2dVisibility( false );
		moulding.draw2D( 1, container, new SolutionSetting() );
		assertFalse( node.isVisible() );

		polyline( moulding ).setPolylinePoints( points( 0, 0, 50, 0 ) );
		moulding.setModified( true );
		moulding.solve();
		moulding.draw2D( 1, container, new SolutionSetting() );
		assertSame( node, moulding.getIce2DNode() );
		// The same node takes the new shape and becomes visible again, and no second shape node is
		// added.
		assertEquals( "(0,-2) (50,-2) (50,0) (0,0)", xy( polygonPoints( node.getShape() ) ) );
		assertTrue( node.isVisible() );
		assertEquals( 1, countShapeNodes( container ) );
	}

	@Test
	public void emptyOutlineIsWithdrawnFromTheCanvas() {
		Moulding moulding = place( create( "PlanA" ), 0, 0, 100, 0 );
		Ice2DContainer container = new Ice2DContainer();
		moulding.draw2D( 1, container, new SolutionSetting() );
		assertEquals( 1, countShapeNodes( container ) );

		// An empty point list leaves an empty outline, and the next draw withdraws the node.
		polyline( moulding ).setPolylinePoints( new ArrayList<Point3d>() );
		moulding.setModified( true );
		moulding.solve();
		moulding.draw2D( 1, container, new SolutionSetting() );
		assertEquals( 0, countShapeNodes( container ) );
	}

	@Test
	public void sizeComesFromTheOutlineAndTheProfileAndHeightFromTheAttribute() {
		Moulding moulding = place( create( "PlanA" ), 0, 0, 100, 0, 100, 50 );
		// X is the length 100 plus the offset 2, Y runs from -2 to 50, and Z is the profile depth
		// of 3. The centre is the middle of each range: (51, 24, -1.5).
		assertEquals( 102, moulding.getXDimension(), 1e-4 );
		assertEquals( 52, moulding.getYDimension(), 1e-4 );
		assertEquals( 3, moulding.getZDimension(), 1e-4 );
		assertTrue( moulding.getGeometricCenterPointLocal().epsilonEquals( new Point3f( 51, 24, -1.5f ), 1e-4f ) );
		assertEquals( 0, moulding.getBasePoint3f().z, 0 );

		Moulding empty = place( create( "PlanA" ) );
		// With no points, only the product of the three sizes is fixed, at 1.
		assertEquals( 1, empty.getXDimension() * empty.getYDimension() * empty.getZDimension(), 0 );
		assertEquals( new Point3f(), empty.getGeometricCenterPointLocal() );

		Moulding raised = create( "PlanA" );
		raised.setAttribute( "Custom_Height_From_Floor", "96" );
		// The height from floor, 96, becomes the base point's z, while x and y come from the first
		// click.
		assertEquals( new Point3f( 5, 5, 96 ), place( raised, 5, 5, 100, 5 ).getBasePoint3f() );
	}

	private static List<Point3d> polygonPoints( Shape shape ) {
		Polygon2D polygon = (Polygon2D) shape;
		// Only the first npoints entries of the polygon's arrays are used.
		return points( toDoubles( polygon.xpoints, polygon.ypoints, polygon.npoints ) );
	}

	private static double[] toDoubles( float[] x, float[] y, int n ) {
		// Interleaves x and y so that points() can read them back as pairs.
		double[] xy = new double[ n * 2 ];
		for( int i = 0; i < n; ++i ) {
			xy[ i * 2 ] = x[i];
			xy[ i * 2 + 1 ] = y[i];
		}
		return xy;
	}

	private static int countShapeNodes( Ice2DContainer container ) {
		int count = 0;
		for( Object node: container.getNodes() ) {
			count += node instanceof Ice2DLightShapeNode ? 1 : 0;
		}
		return count;
	}
}
