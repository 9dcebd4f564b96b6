/*
 * Exercises the editing of a placed moulding: grips built from the polyline points, their 2D
 * nodes, drags that move a point or the local frame, the snapper a drag returns, and clones. Each
 * test first places the moulding through the Mouldings helpers, which also solve, because grips
 * and outlines are only read after that solve. Edits made outside a grip are followed by
 * setModified and solve before any result is read. The drag helper finds a grip by its caption and
 * hands back the snapper its drag returns.
 */
package com.dalmedex.wallswindowsdoors.moulding;

import static com.dalmedex.wallswindowsdoors.moulding.Mouldings.*;
import static org.junit.Assert.*;

import com.dalmedex.icebox.icecore.aspects.BasicPolylineAspect.SideOfLine;

import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dirtt.icebox.canvas2d.Ice2DContainer;
import net.dirtt.icelib.main.Solution;
import net.dirtt.icelib.main.SolutionSetting;
import net.dirtt.icelib.main.snapping.SnappingRule;
import net.dirtt.icelib.main.snapping.simple.snappableutils.NonEntityPoint3fSnapper;

import org.junit.Test;
import org.xith3d.scenegraph.Shape3D;

public class EditingTest {

	@Test
	public void gripsFollowThePolylinePointsAndShowOnTheCanvas() {
		Moulding moulding = place( create( "EditA" ), 0, 0, 100, 0, 100, 50 );
		List<BasicAttributeGrip> grips = moulding.getGrips();
		// There is one grip per polyline point, captioned from "Point 1" upward and located at the
		// local point.
		assertEquals( 3, grips.size() );
		assertEquals( "Point 3", grips.get( 2 ).getCaption() );
		assertEquals( new Point3f( 100, 50, 0 ), grips.get( 2 ).getLocation() );
		assertEquals( 1, moulding.getAttributeMap( grips.get( 0 ) ).size() );

		Ice2DContainer container = new Ice2DContainer();
		moulding.draw2D( 1, container, new SolutionSetting() );
		// Three grip nodes plus one more node; the count becomes five once a fourth grip exists.
		assertEquals( 4, container.getNodes().size() );
		assertTrue( container.getNodes().contains( grips.get( 1 ).getNode() ) );
		moulding.setSelected( true, new Solution() );
		assertTrue( grips.get( 1 ).isSelected() );

		// The same number of points keeps the grips; one point more rebuilds them.
		moulding.setModified( true );
		moulding.solve();
		assertSame( grips.get( 0 ), moulding.getGrips().get( 0 ) );
		BasicAttributeGrip old = grips.get( 0 );
		// The point goes straight into the aspect's live list, so the test marks the moulding
		// modified for the solve that follows.
		polyline( moulding ).getPolylinePoints().add( new Point3d( 0, 50, 0 ) );
		moulding.setModified( true );
		moulding.solve();
		assertEquals( 4, moulding.getGrips().size() );
		assertNotSame( old, moulding.getGrips().get( 0 ) );
		// Rebuilding the grips takes the old grips' nodes off the canvas.
		assertFalse( container.getNodes().contains( old.getNode() ) );

		moulding.draw2D( 1, container, new SolutionSetting() );
		assertEquals( 5, container.getNodes().size() );
		moulding.cutFromTree2D();
		assertEquals( 0, container.getNodes().size() );
		// The moulding is marked modified so the draw after the cut draws again; destroy2DAsset
		// then empties the container once more.
		moulding.setModified( true );
		moulding.draw2D( 1, container, new SolutionSetting() );
		moulding.destroy2DAsset();
		assertEquals( 0, container.getNodes().size() );
	}

	@Test
	public void draggingALaterPointMovesItInPlace() {
		Moulding moulding = place( create( "EditA" ), 0, 0, 100, 0, 100, 50 );
		Point3d third = moulding.getPolylinePoints().get( 2 );
		// The drag moves the existing third Point3d and marks the moulding modified. The outline
		// changes only at the next solve, where (100,50) becomes (100,80) and the offset corner
		// (102,50) becomes (102,80).
		drag( moulding, "Point 3", 100, 80 );
		assertTrue( moulding.isModified() );
		assertSame( third, moulding.getPolylinePoints().get( 2 ) );
		moulding.solve();
		assertEquals( "(0,-2) (102,-2) (102,80) (100,80) (100,0) (0,0)", xy( moulding.get2dPoints() ) );
	}

	@Test
	public void draggingTheFirstTwoPointsRebuildsTheLocalFrame() {
		Moulding moulding = create( "EditA" );
		moulding.setAttribute( "Custom_Height_From_Floor", "96" );
		place( moulding, 0, 0, 100, 0, 100, 50 );
		// Moving Point 1 to (10,0) moves the base point there, keeping z at the height 96, and
		// re-expresses the other points from it: (100,0) becomes (90,0) and (100,50) becomes
		// (90,50). The first segment still runs along x, so nothing turns.
		drag( moulding, "Point 1", 10, 0 );
		moulding.solve();
		assertEquals( new Point3f( 10, 0, 96 ), moulding.getBasePoint3f() );
		assertEquals( "(0,0) (90,0) (90,50)", xy( moulding.getPolylinePoints() ) );
		assertEquals( new Point3f( 90, 50, 0 ), moulding.getGrips().get( 2 ).getLocation() );

		Moulding turned = place( create( "EditA" ), 0, 0, 100, 0, 100, 50 );
		// With Point 2 at (100,100), the first segment runs at 45 degrees, so the z rotation is
		// PI/4, while the ortho snap lines keep the world points.
		drag( turned, "Point 2", 100, 100 );
		turned.solve();
		assertEquals( Math.PI / 4, turned.getRotationVector().z, 1e-6 );
		assertEquals( "(0,0) (100,100) (100,50)", xy( turned.getPotentialOrthoSnapLines() ) );
		assertEquals( 10, turned.getThresholdDistanceToOrthoSnap(), 0 );
	}

	@Test
	public void aDragAddsAPointAndALineRuleForEverySnapId() {
		Moulding moulding = place( create( "EditA" ), 0, 0, 100, 0, 100, 50 );
		NonEntityPoint3fSnapper snapper = drag( moulding, "Point 3", 100, 80 );
		// 88 is two rules for each of the 44 snap ids that the draw intent reports in
		// PlanViewTest.
		assertEquals( 88, snapper.getRules().size() );
		NonEntityPoint3fSnapper.Rule last = snapper.getRules().get( 87 );
		assertEquals( "point-to-point WallSetIntersectionCornerLR7", last.kind + " " + last.snapId );
		assertEquals( 2.5f * SnappingRule.qualityTreshold, last.distance, 0 );
	}

	@Test
	public void aCloneDrawsAndBuildsLikeItsOriginalAndSharesNoPoint() {
		Moulding original = create( "EditB" );
		polyline( original ).setSideOfLine( SideOfLine.LEFT_SIDE );
		original.setAttribute( "ArchWallColor", "255,128,0" );
		// The moulding is placed from (5,5), but its local points start at (0,0); the final check
		// on the original's points relies on that.
		place( original, 5, 5, 105, 5, 105, 55 );
		Moulding clone = (Moulding) original.clone();

		// The id, type id and option id are compared as one joined string.
		assertEquals( original.getId() + original.getCurrentType().getId() + original.getCurrentOption().getId(), clone.getId() + clone.getCurrentType().getId() + clone.getCurrentOption().getId() );
		assertEquals( xy( original.get2dPoints() ), xy( clone.get2dPoints() ) );
		assertNotSame( original.get2dPoints().get( 0 ), clone.get2dPoints().get( 0 ) );
		assertEquals( SideOfLine.LEFT_SIDE, clone.getSideOfLine() );
		assertEquals( "255,128,0", clone.getAttributeValueAsString( "ArchWallColor", null ) );
		assertEquals( xy( original.getPotentialOrthoSnapLines() ), xy( clone.getPotentialOrthoSnapLines() ) );
		assertEquals( original.get3DModel().numChildren(), clone.get3DModel().numChildren() );
		Shape3D piece = (Shape3D) ( (net.dalmedex.xith.TransformGroup) clone.get3DModel().getChild( 0 ) ).getChild( 0 );
		// The colour component 255 maps to 1.
		assertEquals( 1f, piece.getAppearance().getColoringAttributes().getColor().getRed(), 0 );

		// Changing a clone's point must leave the original untouched, so the clone has to hold its
		// own points.
		clone.getPolylinePoints().get( 1 ).x = 200;
		assertEquals( "(0,0) (100,0) (100,50)", xy( original.getPolylinePoints() ) );
	}

	/**
	 * When no grip matches, the helper throws an AssertionError that names the caption, failing
	 * the test.
	 */
	private static NonEntityPoint3fSnapper drag( Moulding moulding, String caption, float x, float y ) {
		for( BasicAttributeGrip grip: moulding.getGrips() ) {
			if( grip.getCaption().equals( caption ) ) {
				return grip.drag( new Point3f( x, y, 0 ) );
			}
		}
		throw new AssertionError( caption );
	}
}
