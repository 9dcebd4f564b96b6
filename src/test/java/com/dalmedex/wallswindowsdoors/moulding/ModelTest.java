/*
 * Checks how a moulding turns its profile and polyline into a 3D model. The profile comes from the
 * option's default or from the ProfilePoints attribute, tessellated, and mirrored for the left
 * side. The model is read back through its children, each a TransformGroup whose first child is
 * the piece's Shape3D. Transforms show where a piece sits and how far it stretches, vertex counts
 * show its triangles, and appearances show its colour and textures. The selection wireframe is
 * checked apart from the model.
 */
package com.dalmedex.wallswindowsdoors.moulding;

import static com.dalmedex.wallswindowsdoors.moulding.Mouldings.*;
import static org.junit.Assert.*;

import com.dalmedex.icebox.icecore.aspects.BasicPolylineAspect.SideOfLine;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import net.dalmedex.icecore.memory.CacheRegistry;
import net.dalmedex.xith.TransformGroup;

import org.openmali.vecmath2.Colorf;
import org.junit.Test;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.LineArray;
import org.xith3d.scenegraph.Shape3D;

public class ModelTest {

	/**
	 * Profile points are "x,y" pairs split by ";", here a unit square hanging below y = 0.
	 */
	private static final String SQUARE = "0,0;0,-1;1,-1;1,0";

	@Test
	public void defaultProfileParsesItsArcsAndMirrorsOnTheLeftSide() {
		ArrayList<Point3d> profile = create( "ModelA" ).getTessellatedProfilePoints();
		// There are 22 tessellated points: (0,0), then (0,-3), with (2,0) last. The bounds keep
		// them within 0..2 in x and -3..0 in y.
		assertEquals( 22, profile.size() );
		assertEquals( "(0,0) (0,-3)", xy( profile.subList( 0, 2 ) ) );
		assertEquals( "(2,0)", xy( profile.subList( 21, 22 ) ) );
		double minX = 0, maxX = 0, minY = 0, maxY = 0;
		for( Point3d p: profile ) {
			minX = Math.min( minX, p.x );
			maxX = Math.max( maxX, p.x );
			minY = Math.min( minY, p.y );
			maxY = Math.max( maxY, p.y );
		}
		assertEquals( "0 2 -3 0", round( minX ) + " " + round( maxX ) + " " + round( minY ) + " " + round( maxY ) );
		// The first arc, about (0,-2.25), and the radius arc of 3 whose centre lies left of its chord.
		for( Point3d p: profile.subList( 2, 7 ) ) {
			assertEquals( 0.75, p.distance( new Point3d( 0, -2.25, 0 ) ), 1e-9 );
		}
		Point3d radiusArcMiddle = profile.get( 8 );
		assertEquals( 3, radiusArcMiddle.distance( new Point3d( -2, -1.05, 0 ) ), 1e-3 );
		// The centre lies to the left, so the middle of the arc bulges to the right of it.
		assertTrue( radiusArcMiddle.x > 0.875 );

		Moulding left = create( "ModelA" );
		polyline( left ).setSideOfLine( SideOfLine.LEFT_SIDE );
		ArrayList<Point3d> mirrored = left.getTessellatedProfilePoints();
		// On the left side, (0,0) stays first and the rest run in reverse with x negated. The
		// right side's last point (2,0) comes second as (-2,0), and its second point (0,-3) comes
		// last.
		assertEquals( "(0,0) (-2,0)", xy( mirrored.subList( 0, 2 ) ) );
		assertEquals( "(0,-3)", xy( mirrored.subList( 21, 22 ) ) );

		Moulding square = create( "ModelA" );
		square.setAttribute( "ProfilePoints", SQUARE );
		// A profile without arcs comes back point for point.
		assertEquals( "(0,0) (0,-1) (1,-1) (1,0)", xy( square.getTessellatedProfilePoints() ) );
	}

	@Test
	public void modelHasATriangulatedPieceForEverySegmentAndCorner() {
		Group straight = square( "ModelB", 0, 0, 100, 0 ).get3DModel();
		assertEquals( 1, straight.numChildren() );
		// The piece's x axis is scaled by the segment length, 100.
		assertEquals( 100, matrix( straight, 0 ).m00, 1e-9 );
		// Two square faces and four side quads, two triangles each.
		assertEquals( 12, triangles( straight, 0 ) );

		// A left turn: main piece and end cap, then start cap and main piece. The caps' inner
		// corners meet, so two side quads lose a corner and one is gone.
		Group turn = square( "ModelB", 0, 0, 100, 0, 100, 50 ).get3DModel();
		assertEquals( "12 8 8 12", triangles( turn, 0 ) + " " + triangles( turn, 1 ) + " " + triangles( turn, 2 ) + " " + triangles( turn, 3 ) );

		Moulding closed = create( "ModelB" );
		polyline( closed ).setClosedLoop( true );
		// Four main pieces plus a start cap and an end cap at each of the four corners give 12.
		assertEquals( 12, place( closed, 0, 0, 100, 0, 100, 100, 0, 100 ).get3DModel().numChildren() );
	}

	@Test
	public void mainPieceIsShortenedOnlyAtTurnsTowardTheMouldingsSide() {
		Group away = place( create( "ModelC" ), 0, 0, 100, 0, 100, 50 ).get3DModel();
		// A left turn lies away from the right-side moulding, so the first piece keeps its full
		// 100. The second main piece is child 3, after the two caps, and runs 50 along y.
		assertEquals( 100, matrix( away, 0 ).m00, 1e-9 );
		assertEquals( 50, matrix( away, 3 ).m10, 1e-9 );

		Group toward = place( create( "ModelC" ), 0, 0, 100, 0, 100, -50 ).get3DModel();
		// Turning right, toward the moulding's side, takes the profile width of 2 off the first
		// piece. The second piece starts at (100,-2) and runs 48 in -y, so m10 is -48.
		assertEquals( 98, matrix( toward, 0 ).m00, 1e-9 );
		Matrix4d second = matrix( toward, 3 );
		assertEquals( 48, -second.m10, 1e-9 );
		assertEquals( "100 -2", round( second.m03 ) + " " + round( second.m13 ) );
	}

	@Test
	public void piecesShareGeometryPerOptionAndTakeTheirOwnColourAndTextures() {
		Moulding plain = place( create( "ModelD" ), 0, 0, 100, 0 );
		Moulding orange = create( "ModelD" );
		orange.setAttribute( "ArchWallColor", "255,128,0" );
		place( orange, 0, 0, 100, 0, 100, 50 );

		Shape3D plainPiece = piece( plain.get3DModel(), 0 );
		Group orangeModel = orange.get3DModel();
		// Mouldings of one option share the same geometry object, while the colour lives in each
		// piece's appearance.
		assertSame( plainPiece.getGeometry(), piece( orangeModel, 0 ).getGeometry() );
		assertNull( plainPiece.getAppearance().getColoringAttributes() );
		for( int i = 0; i < orangeModel.numChildren(); ++i ) {
			Colorf color = piece( orangeModel, i ).getAppearance().getColoringAttributes().getColor();
			// 255,128,0 divided by 255 gives 1, 0.502, 0.
			assertArrayEquals( new float[] { 1f, 0.502f, 0f }, new float[] { color.getRed(), color.getGreen(), color.getBlue() }, 0.001f );
		}

		Appearance app = plainPiece.getAppearance();
		Geometry geometry = plainPiece.getGeometry();
		assertNotNull( app.getTexture( 0 ) );
		assertEquals( 0xffffffff, app.getTexture( 1 ).getImage0().getBufferedImage().getRGB( 0, 0 ) );
		// Both texture sets hold a u,v pair for each vertex.
		assertEquals( geometry.getVertexCount() * 2, geometry.getTextureCoordinates( 0 ).length );
		assertEquals( geometry.getVertexCount() * 2, geometry.getTextureCoordinates( 1 ).length );

		int registered = CacheRegistry.getCaches().size();
		create( "ModelD" );
		// A second moulding of the same option registers no new cache.
		assertEquals( registered, CacheRegistry.getCaches().size() );
	}

	@Test
	public void selectionWireframeOutlinesEveryMitredFace() {
		Moulding moulding = place( create( "ModelE" ), 0, 0, 100, 0, 100, 50 );
		Group wireframe = moulding.get3DModel( true );
		assertEquals( 1, wireframe.numChildren() );
		Shape3D lines = moulding.getSelectedShape3D();
		// The selection shape is kept outside the wireframe group.
		assertNull( lines.getParent() );
		assertTrue( lines.getGeometry() instanceof LineArray );
		Colorf color = lines.getAppearance().getColoringAttributes().getColor();
		assertEquals( "1 1 0", round( color.getRed() ) + " " + round( color.getGreen() ) + " " + round( color.getBlue() ) );

		org.openmali.vecmath2.Point3f p = new org.openmali.vecmath2.Point3f();
		// Starting the bounds at ±1e9 lets the first vertex set both the minimum and the maximum.
		double[] min = { 1e9, 1e9, 1e9 }, max = { -1e9, -1e9, -1e9 };
		for( int i = 0; i < lines.getGeometry().getVertexCount(); ++i ) {
			lines.getGeometry().getCoordinate( i, p );
			double[] c = { p.getX(), p.getY(), p.getZ() };
			for( int k = 0; k < 3; ++k ) {
				min[k] = Math.min( min[k], c[k] );
				max[k] = Math.max( max[k], c[k] );
			}
		}
		// The x range 0..102 and the y range -2..50 match the plan outline, and the z range -3..0
		// matches the profile depth.
		assertEquals( "0 102 -2 50 -3 0", round( min[0] ) + " " + round( max[0] ) + " " + round( min[1] ) + " " + round( max[1] ) + " " + round( min[2] ) + " " + round( max[2] ) );
	}

	private static Moulding square( String option, double... xy ) {
		Moulding moulding = create( option );
		moulding.setAttribute( "ProfilePoints", SQUARE );
		// The profile is set before place, so the solve inside place already uses the square.
		return place( moulding, xy );
	}

	private static Shape3D piece( Group model, int index ) {
		return (Shape3D) ( (TransformGroup) model.getChild( index ) ).getChild( 0 );
	}

	private static int triangles( Group model, int index ) {
		// Counting three vertices per triangle assumes a plain triangle list.
		return piece( model, index ).getGeometry().getVertexCount() / 3;
	}

	private static Matrix4d matrix( Group model, int index ) {
		Matrix4d matrix = new Matrix4d();
		( (TransformGroup) model.getChild( index ) ).getTransform().get( matrix );
		return matrix;
	}
}
