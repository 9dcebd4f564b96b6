/*
 * Models a moulding that runs along a polyline, producing a flat 2D footprint and an extruded 3D
 * model. calculate2dPoints offsets the polyline by a fixed depth and joins the offset corners to
 * form the footprint in points2d. calculateDimensionsCenterPoint then reads points2d and the
 * profile, and stores profileWidth and profileHeight, which the corner pieces, the trimming of
 * segments and the ambient occlusion setup all read. get3DModel walks the polyline one segment at
 * a time: the profile parsed from the "ProfilePoints" attribute is either extruded into cached
 * start-cap, main and end-cap pieces, or sheared into a single yellow outline. Piece coordinates,
 * lightmap UVs and lightmap images are read from files under Path.MOULDINGS; in a development
 * build, a background thread bakes any missing files. Each polyline point gets a grip, and
 * dragging a grip rewrites the polyline and marks the entity modified, so solve runs again.
 */
package com.dalmedex.wallswindowsdoors.moulding;

import com.dalmedex.icebox.icecore.aspects.BasicPolylineAspect;
import com.dalmedex.icebox.icecore.aspects.BasicPolylineAspect.SideOfLine;
import com.dalmedex.icebox.icecore.aspects.IceDraw2DProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IcePolylineAspect;
import com.dalmedex.polyhedron.utils.PolyhedronPlaneUtilities;
import com.dalmedex.system.surfacetokens.mixedpolygons.MixedPolygon;
import com.dalmedex.system.surfacetokens.mixedpolygons.ParseUtilities;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.dirtt.icebox.IceBoxApp;
import net.dirtt.icebox.canvas2d.Ice2DContainer;
import net.dirtt.icebox.canvas2d.Ice2DNode;
import net.dirtt.icebox.ice3dviewer.Ice3dAppearance;
import net.dirtt.icebox.ice3dviewer.SceneGraphShaderManager;
import net.dirtt.icebox.ice3dviewer.render.ao.AmbientOcclusionShading;
import net.dirtt.icelib.main.DrawMode;
import net.dirtt.icelib.main.EntityObject;
import net.dirtt.icelib.main.OptionObject;
import net.dirtt.icelib.main.Solution;
import net.dirtt.icelib.main.SolutionSetting;
import net.dirtt.icelib.main.TransformableEntity;
import net.dirtt.icelib.main.TypeObject;
import net.dirtt.icelib.main.attributes.Attribute;
import net.dirtt.icelib.main.interactive.InteractiveIntent;
import net.dirtt.icelib.main.interactive.InteractiveIntentClient;
import net.dirtt.icelib.main.interactive.InteractivePolylineIntent;
import net.dirtt.icelib.main.snapping.SnappingRule;
import net.dirtt.icelib.main.snapping.simple.snappableutils.NonEntityPoint3fSnapper;
import net.dirtt.utilities.HashUtilities;
import net.dirtt.utilities.MathUtilities;
import net.dirtt.utilities.Utility3D;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.FreeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.GripListener;
import net.dalmedex.icecore.basemodule.baseclasses.grips.OrthoSnappable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.ParametricSnappableGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.SnapperCommunicator;
import net.dalmedex.icecore.memory.CacheRegistry;
import net.dalmedex.render.baking.ao.AmbientOcclusionOptions;
import net.dalmedex.utils.ImageUtilities;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.jagatoo.opengl.enums.FaceCullMode;
import org.jagatoo.opengl.enums.TestFunction;
import org.jagatoo.opengl.enums.TextureMode;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.TexCoord2f;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.IndexedTriangleArray;
import org.xith3d.scenegraph.LineArray;
import org.xith3d.scenegraph.LineAttributes;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.TriangleArray;

/**
 * The three interfaces supply drawing insertion through an interactive polyline intent, the
 * per-point attribute grips, and world-space lines for ortho snapping.
 */
public class Moulding extends TransformableEntity implements InteractiveIntentClient, BasicAttributeGrippable, OrthoSnappable {
	
	private static Logger logger = Logger.getLogger(Moulding.class);
	/**
	 * Footprint outline: one ring of points followed by the other ring in reverse order, which of
	 * the two comes first depending on the side of line. It stays null until calculate2dPoints
	 * runs and is empty when the polyline has no points.
	 */
	private ArrayList<Point3d> points2d;
	/**
	 * Set only in populateDraw2DProvisoryAspect, so set2dVisibility depends on that having run
	 * first.
	 */
	private MouldingDraw2DContributor contributor2d;
	
	private static final String CROWN_MOULDING_TYPE_A = "Arch_Crown_Moulding_A";
	/**
	 * Attribute key read by generatePathBasedOnOption; when the entity has no such attribute, the
	 * default string below is parsed instead.
	 */
	private static final String MOULDING_PROFILE_POINTS = "ProfilePoints";
	private static final String DEFAULT_MOULDING_PROFILE_POINTS = "0.0,0.0;0.0,-3.0;a;0.0,-2.25;0.75,-2.25;a;3.0;1.0,-1.0;a;1.0,-0.5;1.5,-0.5;a;1.5,0.0;2.0,0.0";
	
	/**
	 * Extent of the local-space profile along y, i.e. across the moulding. It is 0 until
	 * calculateDimensionsCenterPoint runs and 1 when the profile has no points; corner offsets,
	 * trim lengths, the shading sample length and the ghost floor distances depend on it.
	 */
	private double profileWidth = 0;
	/**
	 * Extent of the profile along local z, with the same fallback of 1; it is used only for the
	 * ceiling ghost floor of crown types.
	 */
	private double profileHeight = 0;
	
	/**
	 * Static, so the background shading threads of all mouldings run one at a time and two of them
	 * never write the same lightmap files at once.
	 */
	private static Object shadelock = new Object();
	
	/**
	 * Its constant names go into the lightmap, UV and coordinate file names through string
	 * concatenation, so renaming a constant changes which files are looked up.
	 */
	private static enum PieceType {
		CAP_START,
		MAIN_SEGMENT,
		CAP_END,
	}
	
	/**
	 * Part of both the file names and the CachedShape key; CachedShape.compareTo orders by
	 * ordinal, so LEFT_TURN sorts before NO_TURN, which sorts before RIGHT_TURN.
	 */
	private static enum TurnType {
		LEFT_TURN,
		NO_TURN,
		RIGHT_TURN,
	}
	
	/**
	 * Static, so shared by every moulding. Keyed by option id, turn type and side. Concurrent,
	 * since the dev build's shading thread reads, fills and clears them too.
	 */
	private static ConcurrentHashMap<CachedShape, Shape3D> prevCornerGeomCache = new ConcurrentHashMap<CachedShape, Shape3D>();
	/**
	 * End-cap pieces, keyed the same way as the start caps above.
	 */
	private static ConcurrentHashMap<CachedShape, Shape3D> nextCornerGeomCache = new ConcurrentHashMap<CachedShape, Shape3D>();
	/**
	 * Main-segment pieces; a cached main piece has length 1 and is scaled to each segment's length
	 * when it is placed.
	 */
	private static ConcurrentHashMap<CachedShape, Shape3D> mainSegmentGeomCache = new ConcurrentHashMap<CachedShape, Shape3D>();
	
	/**
	 * Built lazily by getGradientMouldingImage and then kept for every later call.
	 */
	private static BufferedImage gradientMouldingImage = null;

	/**
	 * The static geometry caches are registered with CacheRegistry each time an instance is
	 * created, and grips starts empty so that every grip loop below can run before
	 * setupGripPainters has created any grips.
	 */
	public Moulding(String id, TypeObject newType, OptionObject newOption) {
		super(id, newType, newOption);
		
		CacheRegistry.registerCache(prevCornerGeomCache);
		CacheRegistry.registerCache(nextCornerGeomCache);
		CacheRegistry.registerCache(mainSegmentGeomCache);

		grips = new ArrayList<BasicAttributeGrip>();
	}
	

	@Override
	protected void createAspects() {
		super.createAspects();
		
		// Every geometry method reaches the points, side of line and closed flag through this
		// aspect, casting it to BasicPolylineAspect, so the aspect registered here must remain of
		// that class.
		putAspect(IcePolylineAspect.class, new BasicPolylineAspect());
	}
	
	@Override
	protected void populateDraw2DProvisoryAspect(IceDraw2DProvisoryAspect aspect) {
		super.populateDraw2DProvisoryAspect(aspect);
		// Kept in a field so that set2dVisibility can hide the footprint while a grip drag
		// rewrites the polyline.
		contributor2d = new MouldingDraw2DContributor();
		aspect.addContributor(contributor2d);
	}
	
	public Object clone()
	{
		// A new instance is built with the same id, type and option, and buildClone then copies
		// the state across.
		return buildClone(new Moulding( getId(), currentType, currentOption ));
	}
	
	public Moulding buildClone( Moulding newObject ) 
	{
		// points2d must already have been computed, because its size is read without a null check.
		super.buildClone(newObject);
		
		// Every Point3d is copied, so moving a footprint point of the clone leaves the original's
		// footprint unchanged.
		newObject.points2d = new ArrayList<Point3d>( points2d.size() );
		for( int i = 0; i < points2d.size(); ++i ) {
			newObject.points2d.add( new Point3d( points2d.get(i) ) );
		}
		
		return newObject;
	}
	

	public void set2dVisibility( boolean visible ) {
		contributor2d.setVisible(visible);
	}
	
	
	public InteractiveIntent getInteractiveIntent( DrawMode drawMode ) 
	{
		// An intent is returned for DRAW mode only; every other mode gets null, which also matches
		// getInsertionTypes.
		if ( drawMode.equals( DrawMode.DRAW ) ) {
			return new InteractivePolylineIntent( this, 108, getInteractiveSnapIds() );
		}
		else return null;
	}
	
	/**
	 * Builds 44 snap ids: 4 wall segment corners, 8 intersection corners and 4 prefixes times 8
	 * wall set intersection corners. The same list feeds the snap rules of every grip.
	 */
	private ArrayList<String> getInteractiveSnapIds() {
		ArrayList<String> list = new ArrayList<String>();
		list.add( "WallSegmentCorner1" );
		list.add( "WallSegmentCorner2" );
		list.add( "WallSegmentCorner3" );
		list.add( "WallSegmentCorner4" );

		final int MAX_NUMBER_OF_INCOMING_WALLS = 8;
		for( int i = 0; i < MAX_NUMBER_OF_INCOMING_WALLS; ++i ) {
			list.add( "intersectionCorner" + i );
		}
		
		for( int i = 0; i < MAX_NUMBER_OF_INCOMING_WALLS; ++i ) {
			list.add( "WallSetIntersectionCornerRR" + i );
			list.add( "WallSetIntersectionCornerLL" + i );
			list.add( "WallSetIntersectionCornerRL" + i );
			list.add( "WallSetIntersectionCornerLR" + i );
		}
		
		return list;
	}
	
	
	public DrawMode[] getInsertionTypes() 
	{
		return new DrawMode[] { DrawMode.DRAW };
	}


	/**
	 * Solves the solution.  This should advance the solution.
	 */
	public void solve()
	{
		// The flag is read before super.solve, and when it is set the option is updated and the
		// grips rebuilt before the solve continues.
		boolean wasModified = isModified();
		if ( wasModified ) {
			modifyCurrentOption();	
			setupGripPainters();
		}
		
		super.solve();
	}
	

	@Override
	public void calculate()
	{		
		// The footprint is rebuilt first, so points2d is already current when super.calculate
		// runs.
		calculate2dPoints();		
		super.calculate();
	}

	/**
	 * Builds the outline-only model, whose first child is the yellow line shape whenever at least
	 * one polygon was collected. The shape is detached from its group so the caller can attach it
	 * somewhere else.
	 */
	protected Shape3D getSelectedShape3D() {
		Group g = get3DModel( true );
		Shape3D shape = (Shape3D) g.getChild(0);
		
		if( shape != null && shape.getParent() != null ) {
			shape.removeFromParentGroup();
		}
		return shape;
	}
	
	protected void calculateDimensionsCenterPoint() {

		// x and y bounds come from the footprint; z bounds come from the profile alone, because
		// the footprint is flat. Example: a right-side line from (0,0) to (10,0) gives the
		// footprint (0,-2),(10,-2),(10,0),(0,0), so X is 10, Y is 2 and the centre has x 5 and y
		// -1.
		Point3d min = new Point3d( Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY );
		Point3d max = new Point3d( Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY );
		for( int i = 0; i < points2d.size(); ++i ) {
			Point3d p = points2d.get(i);
			if( p.x < min.x ) {
				min.x = p.x;
			}
			if( p.x > max.x ) {
				max.x = p.x;
			}
			if( p.y < min.y ) {
				min.y = p.y;
			}
			if( p.y > max.y ) {
				max.y = p.y;
			}
		}
		
		double profileWidthMin = Double.POSITIVE_INFINITY;
		double profileWidthMax = Double.NEGATIVE_INFINITY;
		ArrayList<Point3d> profilePoints = getLocalSpaceTessellatedProfilePoints();
		for( int i = 0; i < profilePoints.size(); ++i ) {
			Point3d p = profilePoints.get(i);
			if( p.z < min.z ) {
				min.z = p.z;
			}
			if( p.z > max.z ) {
				max.z = p.z;
			}
			if( p.y < profileWidthMin ) {
				profileWidthMin = p.y;
			}
			if( p.y > profileWidthMax ) {
				profileWidthMax = p.y;
			}
		}

		// An empty profile leaves both bounds infinite, and a width of 1 is used so that later
		// scaling by the width never collapses to zero.
		if( Double.isInfinite( profileWidthMin ) || Double.isInfinite( profileWidthMax ) ) {
			profileWidth = 1;
		}
		else {
			profileWidth = profileWidthMax - profileWidthMin;
		}
		
		if( !Double.isInfinite( min.z ) && !Double.isInfinite( max.z ) ) {
			profileHeight = max.z - min.z;
		}
		else {
			profileHeight = 1;
		}
		
		// min.z stays infinite whenever the profile is empty, even if the footprint has points, so
		// in that case a unit box centred on the local origin is set.
		if( Double.isInfinite( min.x ) || Double.isInfinite( min.y ) || Double.isInfinite( min.z ) ) {
			setXDimension( 1 );
			setYDimension( 1 );
			setZDimension( 1 );
			setGeometricCenterPointLocal( new Point3f() );
		}
		else {
			setXDimension( (float) ( max.x - min.x ) );
			setYDimension( (float) ( max.y - min.y ) );
			setZDimension( (float) ( max.z - min.z ) );
			setGeometricCenterPointLocal( new Point3f( ( (float) ( ( max.x + min.x ) * .5 ) ), (float) ( ( max.y + min.y ) * .5 ), (float) ( ( max.z + min.z ) * .5 ) ) );
		}
		
	}
	
	/**
	 * Override to perform calculations in world to revise base, dimensions, etc.
	 */
	public void calculateLocalSpace() {
		super.calculateLocalSpace();
		
		// Only z is replaced: the base point keeps its x and y and takes the attribute value as
		// its height, so the moulding sits at "Custom_Height_From_Floor" whatever z the polyline
		// had.
		float value = getAttributeValueAsFloat( "Custom_Height_From_Floor" );
		Point3f p = getBasePoint3f();
		setBasePoint( p.x, p.y, value ); //SET THE HEIGHT FROM FLOOR		 
	}

	private void calculate2dPoints() {
		// A fresh list is assigned, so an empty polyline leaves an empty footprint rather than the
		// previous one.
		points2d = new ArrayList<Point3d>();

		List<Point3d> polyline = getPolylinePoints();
		if( polyline == null || polyline.isEmpty() ) {
			return;
		}

		ArrayList<Point3d> offsetPoints = new ArrayList<Point3d>();

		boolean closed = isClosedLoop();
		Vector3d up = new Vector3d( 0, 0, 1 );
		int startIndex = 0;
		// A closed loop starts at -1, so the joint at point 0, between the last segment and the
		// first, is also computed; the offset points then line up one-to-one with the polyline
		// points.
		if( closed ) {
			startIndex = -1;
		}
		for( int i = startIndex; i < polyline.size()-1; ++i ) {
			Point3d iStart = new Point3d();
			Point3d iEnd = new Point3d();
			getOffsetPointsForSegment( polyline, up, i, iStart, iEnd );

			// An open polyline takes the plain offset start of its first segment, since no
			// previous segment exists to meet it at a corner.
			if( !closed && i == 0 ) {
				offsetPoints.add( iStart );
			}

			// At the last segment of an open polyline the plain offset end is taken. Otherwise
			// each joint is the meeting point of the offset lines of this segment and the next.
			// Example, right side, with points (0,0),(10,0),(10,10): the offsets (0,-2)-(10,-2)
			// and (12,0)-(12,10) meet at (12,-2).
			if( !closed && i >= polyline.size() - 2 ) {
				offsetPoints.add( iEnd );
			}
			else {
				Point3d iNextStart = new Point3d();
				Point3d iNextEnd = new Point3d();
				getOffsetPointsForSegment( polyline, up, i+1, iNextStart, iNextEnd );
				
				Point3d intersection = new Point3d();
				MathUtilities.LineIntersectionType result = MathUtilities.lineIntersectsLine( iStart, iEnd, iNextStart, iNextEnd, intersection );
				switch( result ) {
					// Parallel or collinear offset lines have no single meeting point, so the next
					// segment's offset start is used instead.
					case NO_INTERSECTION:
					case INTERSECT_INFINITE:
						offsetPoints.add( iNextStart );
						break;
					case INTERSECT_FIRST:
					case INTERSECT_SECOND:
					case INTERSECT_SEGMENT:
					case INTERSECT_SEGMENT_BEFORE:
					case INTERSECT_SEGMENT_AFTER:
						offsetPoints.add( intersection );
						break;
				}
			}
		}

		List<Point3d> firstList = null;
		List<Point3d> secondList = null;
		// The side decides which ring goes first; the second ring is appended in reverse, so the
		// outline runs along one edge and back along the other.
		if( getSideOfLine() == SideOfLine.LEFT_SIDE ) {
			firstList = polyline;
			secondList = offsetPoints;
		}
		else {
			firstList = offsetPoints;
			secondList = polyline;
		}
		for( int i = 0; i < firstList.size(); ++i ) {
			points2d.add( firstList.get(i) );
		}
		// A closed loop has no ends joining its two rings, so the first ring is closed on its own
		// start and then bridged to the second ring's start.
		if( closed ) {
			points2d.add( firstList.get( 0 ) );
			points2d.add( secondList.get( 0 ) );
		}
		for( int i = secondList.size() - 1; i >= 0; --i ) {
			points2d.add( secondList.get(i) );
		}
	}
	
	/**
	 * The offset is perpendicular in the XY plane and always the moulding depth, 2.0 units,
	 * whatever the profile width. Example: right side, (0,0) to (10,0) gives (0,-2) to (10,-2).
	 */
	protected void getOffsetPointsForSegment( List<Point3d> points, Vector3d up, int index, Point3d offsetStart, Point3d offsetEnd ) {
		// getPolylineIndex wraps index -1 to the last point and index size to point 0, which
		// closed loops use.
		Point3d p0 = points.get( getPolylineIndex( index, points ) );
		Point3d p1 = points.get( getPolylineIndex( index+1, points ) );

		Vector3d vec = new Vector3d( p1 );
		vec.sub( p0 );
		vec.normalize();
		
		Vector3d dir = new Vector3d();
		SideOfLine sideOfLine = getSideOfLine();
		if( sideOfLine == SideOfLine.RIGHT_SIDE ) {
			dir.cross( vec, up );
		}
		else {
			// Reversing the cross product flips the offset to the left of the direction of travel;
			// with up along +z, the right side uses vec × up.
			dir.cross( up, vec );
		}
		
		dir.scale( getMouldingDepth() );
		offsetStart.set( p0 );
		offsetStart.add( dir );

		offsetEnd.set( p1 );
		offsetEnd.add( dir );
	}

	public List<Point3d> getPolylinePoints() {
		BasicPolylineAspect aspect = (BasicPolylineAspect) getAspect( IcePolylineAspect.class );
		// The list is the aspect's own, not a copy, so the grip listener can edit points in place
		// through it.
		return aspect.getPolylinePoints();
	}
	
	public SideOfLine getSideOfLine() {
		BasicPolylineAspect aspect = (BasicPolylineAspect) getAspect( IcePolylineAspect.class );
		return aspect.getSideOfLine();
	}
	

	public List<Point3d> get2dPoints() {
		// Returns the internal list itself; callers see it change when calculate2dPoints runs.
		return points2d;
	}

	public Group get3DModel() {
		// The default builds the full extruded, textured model rather than the outline.
		return get3DModel(false);
	}

	public Group get3DModel(boolean createSingleShape) {

		ArrayList<Point3d[]> everyPoly = new ArrayList<Point3d[]>();
		
		// The cross-section lies in the local y/z plane and each piece is extruded along local x.
		ArrayList<Point3d> profilePoints = getLocalSpaceTessellatedProfilePoints();
		List<Point3d> polyline = getPolylinePoints();

		ArrayList<Point3d> lastProfile = profilePoints;
		ArrayList<Point3d> lastShearedProfile = profilePoints;
		Vector3d up = new Vector3d( 0, 0, 1 );

		Group group = new Group();
		
		// As in calculate2dPoints, a closed loop starts at -1; that pass only prepares the
		// profiles for the joint at point 0 and adds no geometry, because of the i >= 0 check
		// below.
		boolean closed = isClosedLoop();
		int startIndex = 0;
		if( closed ) {
			startIndex = -1;
		}
		
		double length = Double.POSITIVE_INFINITY;
		double lastHalfAngle = 0;
		
		for( int i = startIndex; i < polyline.size(); ++i ) {
			
			// An open polyline of n points has n-1 segments, so the index that would wrap from the
			// last point back to the first is skipped.
			if( closed == false && i == polyline.size() - 1 ) {
				break;
			}
			
			Point3d p0 = polyline.get( getPolylineIndex( i, polyline ) );
			Point3d p1 = polyline.get( getPolylineIndex( i+1, polyline ) );

			Vector3d vec0 = new Vector3d( p1 );
			vec0.sub( p0 );
			Vector3d originalVec = new Vector3d( vec0 );
			length = originalVec.length();
			vec0.normalize();
			
			// right = vec0 × up points to the right of travel; for vec0 = (1,0,0) it is (0,-1,0).
			Vector3d right = new Vector3d();
			right.cross( vec0, up );
			right.normalize();

			double angle;
			// The end of an open polyline has no turn, so its joint angle is 0 and no end cap is
			// made.
			if( closed == false && i >= polyline.size() - 2 ) {
				angle = 0;
			}
			else {
				Point3d p2 = polyline.get( getPolylineIndex( i+2, polyline ) );
				Vector3d vec1 = new Vector3d( p2 );
				vec1.sub( p1 );
				vec1.normalize();
				// The turn is signed by the side the next segment bends towards: positive for a
				// left turn, negative for a right turn. Example: vec0 (1,0,0) then vec1 (0,1,0)
				// gives acos(0) = π/2, and vec1·right = -1, so the angle stays +π/2, which
				// angleToTurnType reads as LEFT_TURN.
				double cosAngle = vec0.dot( vec1 );
				angle = Math.acos( cosAngle );
				if( vec1.dot( right ) > 0 ) {
					angle = -angle;
				}
			}

			if( closed && i < 0 ) {
				// Need to get the last profile to calculate for shape 0
				Vector3d inverseVec = new Vector3d( originalVec );
				inverseVec.negate();
				lastProfile = getRotatedProfile( p1, -angle, lastProfile, inverseVec );				
			}
			
			// Half the turn gives the miter plane that splits the corner evenly; a 90° turn cuts
			// each side at 45°.
			double halfAngle = angle / 2.0;
			
			Matrix4d rotationMat = new Matrix4d();
			rotationMat.setIdentity();
			rotationMat.rotZ( halfAngle );

			// Check the size of the shear and scale factor
			double cosAngle = Math.cos( halfAngle );
			// The cross-section widens by 1/cos(half) where it is cut obliquely, so it still spans
			// the full width; at 45° the factor is about 1.414. Close to a 180° turn the cosine
			// nears 0 and the factor grows without bound.
			double shear = 1.0 / cosAngle;
			
			Matrix4d scaleMat = new Matrix4d();
			scaleMat.setIdentity();
			scaleMat.m00 = shear;
			
			Vector3d yAxis = new Vector3d();
			yAxis.cross( up, right );
			// The sheared outline profile is scaled in the frame whose x axis is 'right', so the
			// widening acts across the moulding and not along its length.
			Matrix4d currentRightOrientation = MathUtilities.getMatrixToNewSpace( p0, right, yAxis, up );
			Matrix4d currentRightOrientationInvert = new Matrix4d( currentRightOrientation );
			currentRightOrientationInvert.invert();
			
			yAxis.cross( up, vec0 );
			yAxis.normalize();
			// In this frame the origin is p0 and x runs along the segment; the extruded pieces are
			// laid out in it.
			Matrix4d currentOrientation = MathUtilities.getMatrixToNewSpace( p0, vec0, yAxis, up );
			
			ArrayList<Point3d> endShearedProfile = null;
			if( createSingleShape == true ) {
				endShearedProfile = new ArrayList<Point3d>();
				// For the outline, each profile point is moved into the right-facing frame,
				// widened, turned by the half angle and moved back, then shifted by the segment
				// vector to land on the miter plane at p1.
				for( int pIndex = 0; pIndex < lastProfile.size(); ++pIndex ) {
					Point3d ptransform = new Point3d( lastProfile.get( pIndex ) );
					currentRightOrientationInvert.transform( ptransform );
					scaleMat.transform( ptransform );
					rotationMat.transform( ptransform );
					currentRightOrientation.transform( ptransform );
	
					ptransform.add( originalVec );
					endShearedProfile.add( ptransform );
				}
			}
			
			if( i >= 0 ) {
				
				if( createSingleShape == false ) {
					// Full mode: the previous joint's half angle sets the start cap and this
					// joint's half angle sets the end cap, so the two segments meeting at a corner
					// use matching miter angles.
					ArrayList<TransformGroup> tgroups = createShapesFromExtrudedProfile( profilePoints, originalVec, currentOrientation, lastHalfAngle, halfAngle, null );
					for( TransformGroup g: tgroups ) {
						group.addChild( g );
					}
				}
				else {
					// Outline mode runs only to collect polygons in everyPoly; the Shape3D that is
					// returned is null and is discarded.
					createExtrusionGeometryBetweenProfiles( false, PieceType.MAIN_SEGMENT, TurnType.NO_TURN, lastShearedProfile, endShearedProfile, everyPoly, null );
				}
				
			}

			// The profile is turned by the full angle about p0 and carried along the segment,
			// which gives the unsheared start profile for the next segment at p1.
			ArrayList<Point3d> nextProfile = getRotatedProfile( p0, angle, lastProfile, originalVec );
			
			// The end face of this segment becomes the start face of the next, so consecutive
			// outline pieces share their miter face.
			lastShearedProfile = endShearedProfile;
			lastProfile = nextProfile;
			lastHalfAngle = halfAngle;
		}
		
		if( createSingleShape == true && everyPoly.size() > 0 ) {
			ArrayList<Point3d> lines = new ArrayList<Point3d>();
			// Each polygon becomes line pairs that close back on its first vertex; a quad gives 8
			// line vertices.
			for( int i = 0; i < everyPoly.size(); ++i ) {
				Point3d[] poly = everyPoly.get(i);
				for( int p = 0; p < poly.length; ++p ) {
					lines.add( poly[p] );
					lines.add( poly[ (p+1) % poly.length ] );
				}
			}
			
			LineArray ta = new LineArray( lines.size() );
			ta.setCoordinates( 0, MathLibraryConversions.toXithListPoint3f( lines ) );

			Appearance app = new Appearance();
			app.setTransparencyAttributes( Ice3dAppearance.getNewOrExistingTransparencyAttributes( 0.5f ) );
			app.setColoringAttributes( Ice3dAppearance.getNewOrExistingColoringAttributes( Colorf.YELLOW, ColoringAttributes.FASTEST ) );
			app.setPolygonAttributes( Ice3dAppearance.getNewOrExistingPolygonAttributes( PolygonAttributes.POLYGON_LINE, FaceCullMode.NONE ) );
			app.setRenderingAttributes( Ice3dAppearance.getNewOrExistingRenderingAttributes( false, false, 0, TestFunction.ALWAYS ) );
			app.setLineAttributes( new LineAttributes( 2f, LineAttributes.PATTERN_SOLID, false ) );
			Shape3D singleShape = new Shape3D( ta );
			singleShape.setAppearance( app );
			
			group.addChild( singleShape );
		}
		
		// Only the five .png lightmaps are checked; the .xyz and .uvs files are written in the
		// same pass whenever a lightmap is written. A new thread is started for every call that
		// finds a lightmap missing.
		if( createSingleShape == false && IceBoxApp.isDevVersion() ) {
			
			boolean automaticallyShade = false;
			File lightmapImageFileStartLeft = getMouldingLightMapImage( PieceType.CAP_START, TurnType.LEFT_TURN );
			File lightmapImageFileStartRight = getMouldingLightMapImage( PieceType.CAP_START, TurnType.RIGHT_TURN );
			File lightmapImageFile = getMouldingLightMapImage( PieceType.MAIN_SEGMENT, TurnType.NO_TURN );
			File lightmapImageFileEndLeft = getMouldingLightMapImage( PieceType.CAP_END, TurnType.LEFT_TURN );
			File lightmapImageFileEndRight = getMouldingLightMapImage( PieceType.CAP_END, TurnType.RIGHT_TURN );
			if( lightmapImageFileStartLeft.exists() == false || lightmapImageFileStartRight.exists() == false || lightmapImageFile.exists() == false || lightmapImageFileEndLeft.exists() == false || lightmapImageFileEndRight.exists() == false ) {
				automaticallyShade = true;
			}
				
			// Generate any missing lightmap shading files in the background
			if( automaticallyShade ) {
				final ArrayList<Point3d> profilePointsFinal = profilePoints;
				
				new Thread( "Shade Moulding" ) {
					public void run() {
						synchronized( shadelock ) {
							
							// Create the moulding pieces for right turns, then for left turns
							Matrix4d currentOrientation = new Matrix4d();
							currentOrientation.setIdentity();
							
							// The sample piece has length 2·width + 3, so both caps fit on it
							// without overlapping; a width of 2 gives 7.
							double scale = getProfileWidth() * 2 + 3;
							// Both half angles are -45°, so angleToTurnType gives RIGHT_TURN for
							// both caps. Because both are nonzero, the list holds exactly three
							// groups: the start cap, the main segment and the end cap.
							ArrayList<TransformGroup> tgroups = createShapesFromExtrudedProfile( profilePointsFinal, new Vector3d( scale, 0, 0 ), currentOrientation, Math.toRadians( -45 ), Math.toRadians( -45 ), null );
							for( int i = 0; i < tgroups.size(); ++i ) {
								TransformGroup g = tgroups.get(i);
								Group shadeGroup = new Group();
								shadeGroup.addChild( g );
								Transform3D tform = g.getTransform();
								PieceType pieceType;
								TurnType turnType;
								if( i == 0 ) {
									pieceType = PieceType.CAP_START; 
									turnType = TurnType.RIGHT_TURN;
								}
								else if( i == 1 ) {
									pieceType = PieceType.MAIN_SEGMENT;
									turnType = TurnType.NO_TURN;
								}
								else {
									pieceType = PieceType.CAP_END;
									turnType = TurnType.RIGHT_TURN;
								}
								
								createLightmapShadingOnShape( shadeGroup, Moulding.this, pieceType, turnType, tform );
							}

							scale = getProfileWidth() * 2 + 3;
							// The same layout with +45° gives the left-turn caps; the main
							// segment, index 1, is skipped because the first pass already shaded
							// it.
							tgroups = createShapesFromExtrudedProfile( profilePointsFinal, new Vector3d( scale, 0, 0 ), currentOrientation, Math.toRadians( 45 ), Math.toRadians( 45 ), null );
							for( int i = 0; i < tgroups.size(); ++i ) {
								TransformGroup g = tgroups.get(i);
								Group shadeGroup = new Group();
								shadeGroup.addChild( g );
								Transform3D tform = g.getTransform();
								PieceType pieceType;
								TurnType turnType;
								if( i == 0 ) {
									pieceType = PieceType.CAP_START; 
									turnType = TurnType.LEFT_TURN;
								}
								else if( i == 1 ) {
									pieceType = PieceType.MAIN_SEGMENT;
									turnType = TurnType.NO_TURN;
								}
								else {
									pieceType = PieceType.CAP_END;
									turnType = TurnType.LEFT_TURN;
								}
								
								if( i != 1 ) {
									createLightmapShadingOnShape( shadeGroup, Moulding.this, pieceType, turnType, tform );
								}
							}
							

							// The caches and the image pool are cleared so the next model build
							// reloads the newly written coordinates, UVs and images instead of
							// reusing geometry built without them.
							clearGeometryCache();
							
							ImagePool.clearAll();
					}
					}
				}.start();
			}
		}
		
		return group;
	}
	
	protected ArrayList<Point3d> getLocalSpaceTessellatedProfilePoints() {
		// Points come back in the profile's own 2D plane and are transformed in place into the
		// local space, where the profile's width lies along y and its height along z.
		ArrayList<Point3d> profilePoints = getTessellatedProfilePoints();
		Matrix4d profileToLocalMat = MathUtilities.getMatrixToNewSpace( new Point3d(), new Vector3d( 0, -1, 0 ), new Vector3d( 0, 0, 1 ), new Vector3d( -1, 0, 0 ) );
		for( Point3d p: profilePoints ) {
			profileToLocalMat.transform( p );
		}
		return profilePoints;
	}
	
	private static void createLightmapShadingOnShape( Group shadeGroup, Moulding moulding, PieceType pieceType, TurnType turnType, Transform3D tform ) {

		AmbientOcclusionOptions aoOptions = new AmbientOcclusionOptions();
		aoOptions.clearGhostFloors();
		// Crown types get a side plane plus a plane above the profile; all other types get the
		// same side plane plus a plane just below. The side plane sits 0.2 past the far edge on
		// the right side and 0.2 before the near edge on the left side. Example, a right-side
		// crown with width 2 and height 3: XZ at 2.2, XY at 3.2.
		if( moulding.getCurrentType().getId().contains( "Crown" ) ) {
			double xzFloorDistance = 0.0;
			if( moulding.getSideOfLine() == SideOfLine.RIGHT_SIDE ) {
				xzFloorDistance = moulding.getProfileWidth() + 0.2;
			}
			else {
				xzFloorDistance = -0.2;
			}
			double xyFloorDistance = moulding.getProfileHeight() + 0.2;
			aoOptions.addGhostFloor( AmbientOcclusionOptions.PlaneOrientation.XZ_PLANE, xzFloorDistance );
			aoOptions.addGhostFloor( AmbientOcclusionOptions.PlaneOrientation.XY_PLANE, xyFloorDistance );
		}
		else {
			double xzFloorDistance = 0.0;
			if( moulding.getSideOfLine() == SideOfLine.RIGHT_SIDE ) {
				xzFloorDistance = moulding.getProfileWidth() + 0.2;
			}
			else {
				xzFloorDistance = -0.2;
			}
			double xyFloorDistance = -0.2;
			aoOptions.addGhostFloor( AmbientOcclusionOptions.PlaneOrientation.XZ_PLANE, xzFloorDistance );
			aoOptions.addGhostFloor( AmbientOcclusionOptions.PlaneOrientation.XY_PLANE, xyFloorDistance );
		}
		
		// The baked texture size is fixed at 64 so every piece's lightmap has the same resolution.
		aoOptions.setShadingDistance( 3 );
		aoOptions.setOverrideTextureSize( true );
		aoOptions.setOverridingTextureSize( 64 );
		ArrayList<Group> list = new ArrayList<Group>( 1 );
		list.add( shadeGroup );
		AmbientOcclusionShading.shade3dShapes( list, aoOptions );
		// The baked texture is read back from the first shape inside the piece's TransformGroup,
		// where shade3dShapes put it.
		Shape3D shape = (Shape3D) ( (GroupNode) shadeGroup.getChild( 0 ) ).getChild( 0 );
		Texture2D tex = (Texture2D) shape.getAppearance().getTexture( 0 );
		BufferedImage image = tex.getImage0().getBufferedImage();

		File textureFile = moulding.getMouldingLightMapImage( pieceType, turnType );
		// An existing file is never overwritten, so a lightmap already on disk is kept even if the
		// profile changes.
		if( !textureFile.exists() ) {
			ImageUtilities.writeImage( textureFile, image, 0.9f, true );
			
			Geometry geom = shape.getGeometry();
			if( geom instanceof IndexedTriangleArray ) {
				Transform3D invertMat = new Transform3D();
				invertMat.setIdentity();
				invertMat.mul( tform );
				invertMat.invert();
				IndexedTriangleArray ita = (IndexedTriangleArray) geom;
				int[] indices = ita.getIndex();
				StringBuffer xyzString = new StringBuffer();
				StringBuffer uvString1 = new StringBuffer();
				StringBuffer uvString2 = new StringBuffer();
				
				TexCoord2f texCoord1 = new TexCoord2f();
				TexCoord2f texCoord2 = new TexCoord2f();
				org.openmali.vecmath2.Point3f p = new org.openmali.vecmath2.Point3f();
				// Vertices are written per index rather than indexed, so the file's values divided
				// by 3 give the vertex count that createExtrusionGeometryBetweenProfiles passes to
				// its TriangleArray.
				for( int index = 0; index < indices.length; ++index ) {

					ita.getCoordinate( indices[ index ], p );
					ita.getTextureCoordinate( 0, indices[ index ], texCoord1 );
					ita.getTextureCoordinate( 1, indices[ index ], texCoord2 );
					if( index != 0 ) {
						uvString1.append( "," );
						uvString2.append( "," );
						xyzString.append( "," );
					}

					uvString1.append( texCoord1.s() + "," + texCoord1.t() );
					uvString2.append( texCoord2.s() + "," + texCoord2.t() );
					xyzString.append( p.getX() + "," + p.getY() + "," + p.getZ() );					
				}			

				logger.info( xyzString.toString() );
				logger.info( uvString1.toString() );
				logger.info( uvString2.toString() );
				try  {
					PrintWriter pw = new PrintWriter( moulding.getMouldingCoordsFile( pieceType, turnType ) );
					pw.println( xyzString.toString() );
					pw.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				
				try  {
					PrintWriter pw = new PrintWriter( moulding.getMouldingLightMapUvsFile( pieceType, turnType ) );
					// All unit-0 UV pairs come first, then all unit-1 pairs, on one line;
					// readValuesFromFile splits the line back in half.
					pw.println( uvString1.toString() + "," + uvString2.toString() );
					pw.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				
			}
		}
	}
	
	protected double getProfileHeight() {
		return profileHeight;
	}
	protected double getProfileWidth() {
		return profileWidth;
	}
	
	/**
	 * Scales y first, then rotates about z. Example with scaleY 1.414 and rotZ 45°: (0,1,0)
	 * becomes (0,1.414,0) and then (-1,1,0), so the section lies on a 45° plane while keeping its
	 * original y extent.
	 */
	private ArrayList<Point3d> getShearedProfile( ArrayList<Point3d> currentProfile, double scaleY, double rotZ ) {
		ArrayList<Point3d> newProfile = new ArrayList<Point3d>();

		Matrix4d scaleMat = new Matrix4d();
		scaleMat.setIdentity();
		scaleMat.m11 = scaleY;
		
		Matrix4d rotMat = new Matrix4d();
		rotMat.setIdentity();
		rotMat.rotZ( rotZ );

		for( Point3d p: currentProfile ) {
			Point3d tpoint = new Point3d( p );
			scaleMat.transform( tpoint );
			rotMat.transform( tpoint );
			newProfile.add( tpoint );
		}
		
		return newProfile;
	}
	
	/**
	 * Rotates each point about origin around z, then shifts it by offsetVec. Example with a 90°
	 * angle and origin (10,0,0): (10,1,0) becomes (9,0,0) plus the offset.
	 */
	private ArrayList<Point3d> getRotatedProfile( Point3d origin, double angle, ArrayList<Point3d> currentProfile, Vector3d offsetVec ) {
		ArrayList<Point3d> newProfile = new ArrayList<Point3d>();

		Matrix4d rotNextProfileMat = new Matrix4d();
		rotNextProfileMat.setIdentity();
		rotNextProfileMat.rotZ( angle );
		
		for( Point3d p: currentProfile ) {
			Point3d tpoint = new Point3d( p );
			tpoint.sub( origin );
			rotNextProfileMat.transform( tpoint );
			tpoint.add( origin );
			tpoint.add( offsetVec );
			newProfile.add( tpoint );
		}
		
		return newProfile;
	}

	/**
	 * Wraps -1 to size-1 and size to 0; it handles indices no lower than -size and expects a
	 * non-empty list.
	 */
	private int getPolylineIndex( int i, List<Point3d> polyline ) {
		if( i < 0 ) {
			i+= polyline.size();
		}
		return i % polyline.size();
	}
	
	private boolean isClosedLoop() {
		BasicPolylineAspect aspect = (BasicPolylineAspect) getAspect( IcePolylineAspect.class );
		return aspect.isClosedLoop();
	}
	
	private static void clearGeometryCache() {
		// Clearing all three maps at once keeps the start caps, main pieces and end caps built
		// from the same files.
		prevCornerGeomCache.clear();
		nextCornerGeomCache.clear();
		mainSegmentGeomCache.clear();
	}

	
	/**
	 * Returns the start cap when |prevHalfAngle| > 0.001, then the main segment, then the end cap
	 * when |nextHalfAngle| > 0.001, each placed by currentOrientation. The cache key holds the
	 * option id, turn direction and side, but not the turn size or the profile string, so the size
	 * is applied by scaling when the piece is placed.
	 */
	protected ArrayList<TransformGroup> createShapesFromExtrudedProfile( ArrayList<Point3d> profilePoints, Vector3d originalVec, Matrix4d currentOrientation, double prevHalfAngle, double nextHalfAngle, ArrayList<Point3d[]> everyPoly ) {
		ArrayList<TransformGroup> list = new ArrayList<TransformGroup>();

		Shape3D prevCornerGeom = null;
		Shape3D mainSegmentGeom = null;
		Shape3D nextCornerGeom = null;
		
		String name = getCurrentOption().getId();
		SideOfLine sideOfLine = getSideOfLine();
		if( Math.abs( prevHalfAngle ) > 0.001f ) {
			CachedShape cacheItem = new CachedShape( name, angleToTurnType( prevHalfAngle ), getSideOfLine() );
			prevCornerGeom = prevCornerGeomCache.get( cacheItem );
		}
		
		if( Math.abs( nextHalfAngle ) > 0.001f ) {
			CachedShape cacheItem = new CachedShape( name, angleToTurnType( nextHalfAngle ), getSideOfLine() );
			nextCornerGeom = nextCornerGeomCache.get( cacheItem );
		}
		
		CachedShape cacheItem = new CachedShape( name, TurnType.NO_TURN, getSideOfLine() );
		mainSegmentGeom = mainSegmentGeomCache.get( cacheItem );

		Appearance appPrev = new Appearance();
		Appearance app = new Appearance();
		Appearance appNext = new Appearance();
		
		if( mainSegmentGeom == null ) {
			// The main piece is a unit-length extrusion, its end profile shifted 1 along x, so one
			// cached piece fits any segment length.
			ArrayList<Point3d> endProfile = getOffsetProfile( profilePoints, 1.0 );
			mainSegmentGeom = createExtrusionGeometryBetweenProfiles( true, PieceType.MAIN_SEGMENT, TurnType.NO_TURN, profilePoints, endProfile, everyPoly, app ); 
			mainSegmentGeomCache.put( new CachedShape( name, TurnType.NO_TURN, getSideOfLine() ), mainSegmentGeom );
		}
		
		if( Math.abs( prevHalfAngle ) > 0.001f && prevCornerGeom == null ) {
			
			// Cap pieces are always built for a 45° half turn and then rescaled; the cut faces the
			// opposite way at the start and at the end, hence the swapped signs here and in the
			// end-cap block.
			double angle45 = Math.toRadians( prevHalfAngle > 0 ? -45 : 45 );
			double cosAngle45 = Math.cos( angle45 );
			double scale45 = 1.0 / cosAngle45;
			ArrayList<Point3d> prevShearedProfile = getShearedProfile( profilePoints, scale45, angle45 );					
			
			ArrayList<Point3d> secondList = profilePoints;
			// On the inner side of the turn, the right side turning right or the left side turning
			// left, the plain face is pushed one profile width forward, so the cap fills the space
			// the shortened main segment leaves.
			if( (getSideOfLine() == SideOfLine.RIGHT_SIDE && signum( prevHalfAngle ) < 0) || (getSideOfLine() == SideOfLine.LEFT_SIDE &&  signum( prevHalfAngle ) > 0) ) {
				secondList = getOffsetProfile( profilePoints, getProfileWidth() );					
			}
			
			prevCornerGeom = createExtrusionGeometryBetweenProfiles( true, PieceType.CAP_START, angleToTurnType( prevHalfAngle ), prevShearedProfile, secondList, everyPoly, appPrev );
			prevCornerGeomCache.put( new CachedShape( name, angleToTurnType( prevHalfAngle ), getSideOfLine() ), prevCornerGeom );					
		}
		
		if( Math.abs( nextHalfAngle ) > 0.001f && nextCornerGeom == null ) {
			
			double angle45 = Math.toRadians( nextHalfAngle > 0 ? 45 : -45 );
			double cosAngle45 = Math.cos( angle45 );
			double scale45 = 1.0 / cosAngle45;
			ArrayList<Point3d> nextShearedProfile = getShearedProfile( profilePoints, scale45, angle45 );					
			
			ArrayList<Point3d> firstList = profilePoints;
			if( (getSideOfLine() == SideOfLine.RIGHT_SIDE && signum( nextHalfAngle ) < 0) || (getSideOfLine() == SideOfLine.LEFT_SIDE &&  signum( nextHalfAngle ) > 0) ) {
				firstList = getOffsetProfile( profilePoints, -getProfileWidth() );					
			}
			
			nextCornerGeom = createExtrusionGeometryBetweenProfiles( true, PieceType.CAP_END, angleToTurnType( nextHalfAngle ), firstList, nextShearedProfile, everyPoly, appNext );
			nextCornerGeomCache.put( new CachedShape( name, angleToTurnType( nextHalfAngle ), getSideOfLine() ), nextCornerGeom );					
		}		
		if( prevCornerGeom != null ) {
			Matrix4d mat = new Matrix4d();
			mat.setIdentity();

			// A 45° cap has depth equal to the width, so scaling x by |tan(half)| fits it to the
			// real angle: a 90° turn gives 1, a 60° turn gives about 0.577.
			double tanPrevHalfAngle = Math.tan( -prevHalfAngle );
			double scale = Math.abs( tanPrevHalfAngle );
						
			Matrix4d scaleMat = new Matrix4d();
			scaleMat.setIdentity();
			scaleMat.m00 = scale;

			mat.mul( currentOrientation );
			mat.mul( scaleMat );
			
			TransformGroup transformGroup = new TransformGroup( new javax.media.j3d.Transform3D( mat ) );
			Group temp = (Group) Utility3D.shareClone( prevCornerGeom );
			Shape3D shape = (Shape3D) temp.getChild(0);

			shape.removeFromParentGroup();
			
			applyColor( shape.getAppearance() );
			
			transformGroup.addChild( shape );
			list.add( transformGroup );
		}

		// These are the lengths the inner-side caps take from the segment. Example: width 2, a 90°
		// turn at the start on the inner side and length 10: prevLength is 2, so the main piece is
		// scaled to 8 and shifted to x = 2.
		double prevLength = Math.abs( getProfileWidth() * Math.tan( prevHalfAngle ) );
		double nextLength = Math.abs( getProfileWidth() * Math.tan( nextHalfAngle ) );
		double scaleLength = originalVec.length();
		
		if( (getSideOfLine() == SideOfLine.RIGHT_SIDE && signum( prevHalfAngle ) < 0) || (getSideOfLine() == SideOfLine.LEFT_SIDE &&  signum( prevHalfAngle ) > 0) ) {
			scaleLength -= prevLength;
		}
		if( (getSideOfLine() == SideOfLine.RIGHT_SIDE && signum( nextHalfAngle ) < 0) || (getSideOfLine() == SideOfLine.LEFT_SIDE &&  signum( nextHalfAngle ) > 0) ) {
			scaleLength -= nextLength;
		}
		
		Matrix4d matMain = new Matrix4d();
		matMain.setIdentity();
		Matrix4d scaleMainMat = new Matrix4d();
		scaleMainMat.setIdentity();
		scaleMainMat.m00 = scaleLength;
		Matrix4d translateMain = new Matrix4d();
		translateMain.setIdentity();
		if( (getSideOfLine() == SideOfLine.RIGHT_SIDE && signum( prevHalfAngle ) < 0) || (getSideOfLine() == SideOfLine.LEFT_SIDE &&  signum( prevHalfAngle ) > 0) ) {
			translateMain.setTranslation( new Vector3d( prevLength, 0, 0 ) );
		}
		
		// The shift is applied before the scale, so the prevLength offset is in real units while
		// the unit piece is stretched to scaleLength.
		matMain.mul( currentOrientation );
		matMain.mul( translateMain );
		matMain.mul( scaleMainMat );

		TransformGroup tGroup = new TransformGroup( new javax.media.j3d.Transform3D( matMain ) );

		Group temp = (Group) Utility3D.shareClone( mainSegmentGeom );
		Shape3D shapeMain = (Shape3D) temp.getChild(0);

		shapeMain.removeFromParentGroup();
		
		applyColor( shapeMain.getAppearance() );
		
		tGroup.addChild( shapeMain );
		list.add( tGroup );
		
		if( nextCornerGeom != null ) {
			Matrix4d mat = new Matrix4d();
			mat.setIdentity();

			double tanNextHalfAngle = Math.tan( nextHalfAngle );
			double scale = Math.abs( tanNextHalfAngle );
						
			Matrix4d scaleMat = new Matrix4d();
			scaleMat.setIdentity();
			scaleMat.m00 = scale;

			Matrix4d translate = new Matrix4d();
			translate.setIdentity();
			// The end cap starts at the segment's end, x = length, and its scaled depth extends
			// from there.
			translate.setTranslation( new Vector3d( originalVec.length(), 0, 0 ) );
			
			mat.mul( currentOrientation );
			mat.mul( translate );
			mat.mul( scaleMat );
			
			TransformGroup transformGroup = new TransformGroup( new javax.media.j3d.Transform3D( mat ) );
			temp = (Group) Utility3D.shareClone( nextCornerGeom );
			Shape3D shape = (Shape3D) temp.getChild(0);

			shape.removeFromParentGroup();

			applyColor( shape.getAppearance() );
			
			transformGroup.addChild( shape );
			list.add( transformGroup );
		}
		
		return list;
	}
	
	/**
	 * Shifts a copy of the profile along the extrusion axis x; a negative width shifts it
	 * backwards.
	 */
	private ArrayList<Point3d> getOffsetProfile( ArrayList<Point3d> profilePoints, double profileWidth ) {
		ArrayList<Point3d> offsetProfile = new ArrayList<Point3d>();
		for( int i = 0; i < profilePoints.size(); ++ i ) {
			Point3d p = new Point3d( profilePoints.get(i) );
			p.x += profileWidth;
			offsetProfile.add( p );
		}
		return offsetProfile;
	}

	/**
	 * With createTriangleArray set, coordinates come from the .xyz file when present, and the
	 * profiles are then not used; otherwise faces are built from the two profiles, which must have
	 * equal point counts. Without the flag, only polygons are collected into everyPoly and null is
	 * returned.
	 */
	protected Shape3D createExtrusionGeometryBetweenProfiles( boolean createTriangleArray, PieceType pieceType, TurnType turnType, ArrayList<Point3d> profile1, ArrayList<Point3d> profile2, ArrayList<Point3d[]> everyPoly, Appearance app ) {
		ArrayList<Point3d> allTriangles = new ArrayList<Point3d>();
		boolean collectPointsThisTime = false;
		
		TriangleArray ta = null;
		ArrayList<Boolean> savePoints = new ArrayList<Boolean>();

		if( createTriangleArray ) {
			File coordsFile = getMouldingCoordsFile( pieceType, turnType );		
			ArrayList<float[]> coordsList = readValuesFromFile( coordsFile, false );
			if( coordsList != null && !coordsList.isEmpty() ) {
				float[] coords = coordsList.get(0);
				ta = new TriangleArray( coords.length / 3 );
				ta.setCoordinates( 0, coords );
			}
			else {
				collectPointsThisTime = true;
			}
		}
		
		if( (createTriangleArray == false || collectPointsThisTime ) ) {
			ArrayList<ArrayList<Point3d>> polygons = new ArrayList<ArrayList<Point3d>>();

			// profile1 itself is put in the polygon list, so the duplicate-point removal below
			// also removes points from the caller's list.
			polygons.add( profile1 );
			PolyhedronPlaneUtilities.calculatePolygonNormalUsingNewellsMethod( profile1 );
			// The end face is reversed so that it winds opposite to the start face, and with
			// back-face culling both caps face outward.
			ArrayList<Point3d> reversedEndFace = getReversedPoints( profile2 );
			polygons.add( reversedEndFace );
			PolyhedronPlaneUtilities.calculatePolygonNormalUsingNewellsMethod( reversedEndFace );
			int index = 0;
			int index2 = 0;
			// index2 runs 0, n-1, n-2, …, and since getReversedPoints keeps point 0,
			// reversed[index2] is profile2[index] and reversed[index2-1] is profile2[index+1];
			// each quad therefore links edge index of both profiles.
			while( index < profile1.size() ) {
				int v0 = (index+1) % profile1.size();
				int v1 = index;
				int v2 = index2;
				int v3 = index2 - 1;
				if( v3 < 0 ) {
					v3 += profile1.size();
				}
				ArrayList<Point3d> face = new ArrayList<Point3d>( 4 );
				face.add( new Point3d( profile1.get( v0 ) ) );
				face.add( new Point3d( profile1.get( v1 ) ) );
				face.add( reversedEndFace.get( v2 ) );
				face.add( reversedEndFace.get( v3 ) );
				polygons.add( face );
				++index;
				--index2;
				if( index2 < 0 ) {
					index2 += reversedEndFace.size();
				}
			}
			
			for( int index1 = 0; index1 < polygons.size(); ++index1 ) {
				ArrayList<Point3d> poly = polygons.get(index1);
				// The triangle count is fixed before duplicates are removed, so savePoints records
				// false for any polygon that lost a vertex. Example: a quad expects 6 vertices,
				// and if one edge collapses only 3 are added.
				int numTris = poly.size() - 2;
				int numVerts = numTris * 3;
				
				int countAdded = 0;
				
				for( int i = 0; i < poly.size(); ++i ) {
					// Consecutive points closer than 0.001 are merged; i steps back so the next
					// pair is checked again after the removal.
					if( poly.get(i).epsilonEquals( poly.get( (i + 1) % poly.size() ), 0.001f ) ) {
						poly.remove( Math.max( i, ( i + 1 ) % poly.size() ) );
						--i;
					}
				}
				
				if( poly.size() >= 3 ) {
					Point3d[] array = new Point3d[ poly.size() ];
					poly.toArray( array );					
					Point3d[] triangulatedPoints = (Point3d[])Utility3D.triangulateCoords( array );
					for( Point3d p: triangulatedPoints ) {
						allTriangles.add( p );
						++countAdded;
					}
					if( everyPoly != null ) {
						everyPoly.add( array );
					}
				}				
					
				if( countAdded == numVerts ) {
					for( int i = 0; i < numVerts; ++i ) {
						savePoints.add( true );
					}
				}
				else {
					for( int i = 0; i < numVerts; ++i ) {
						savePoints.add( false );
					}
				}
			}
		}
		
		Shape3D shape = null;
		if( createTriangleArray ) {
				if( collectPointsThisTime ) {
					ta = new TriangleArray( allTriangles.size() );
					ta.setCoordinates( 0, MathLibraryConversions.toXithListPoint3f( allTriangles ) );
				}
				
				Texture2D texture = null;
				try {
					// The lightmap for this piece, turn and side is loaded; on an IOException or a
					// null result the noise image is tried instead.
					texture = ImagePool.getImagePool().getTexture( getMouldingLightMapImage( pieceType, turnType ), true );
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				if( texture == null ) {
					try {
						texture = ImagePool.getImagePool().getTexture( net.dalmedex.icebox.utilities.ImageUtilities.getNoiseImage(), true );
					} catch (IOException e) {
						e.printStackTrace();
					}					
				}
				
				if( texture != null ) {
					// Unit 0 carries the lightmap and unit 1 a plain white texture, both
					// modulating, so the colour that applyColor sets is darkened by the lightmap.
					TextureAttributes textureAttributes = Ice3dAppearance.getNewOrExistingTextureAttributes( TextureMode.MODULATE );
					app.setTextureUnit( 0, Ice3dAppearance.getNewOrExistingTextureUnit( texture, textureAttributes ) );						
					textureAttributes = Ice3dAppearance.getNewOrExistingTextureAttributes( TextureMode.MODULATE );
					app.setTextureUnit( 1, Ice3dAppearance.getNewOrExistingTextureUnit( SceneGraphShaderManager.getPlainWhiteTexture(), textureAttributes ) );
				
					// UV Code								
					File file = getMouldingLightMapUvsFile( pieceType, turnType );
					ArrayList<float[]> uvsList = readValuesFromFile( file, true );
					
					// The two arrays are the halves of the .uvs line; without the file both stay
					// null.
					float[] uvs1  = ( uvsList != null && !uvsList.isEmpty() ) ? uvsList.get( 0 ) : null;
					float[] uvs2  = ( uvsList != null && !uvsList.isEmpty() ) ? uvsList.get( 1 ) : null;				
					
					// Without stored UVs, unit-1 coordinates are computed by cube mapping the
					// triangle vertices scaled by 1/19, and unit 0 reuses them.
					if( uvs2 == null ) {
						Matrix4f uvMatrix = new Matrix4f();
						uvMatrix.setIdentity();
						uvMatrix.setScale( 1.0f/19.0f );
	
						Matrix4f geomMatrix = new Matrix4f();
						geomMatrix.setIdentity();
						Point3f[] points = new Point3f[ allTriangles.size() ];
						for( int p = 0; p < allTriangles.size(); ++p ) {
							points[p] = new Point3f( allTriangles.get(p) );
						}
						
						TexCoord2f[] texCoords = Utility3D.getCorrectCubeMapping( geomMatrix, uvMatrix, points );
						uvs2 = new float[ texCoords.length * 2 ];
						for( int i = 0; i < texCoords.length; ++i ) {
							uvs2[ i * 2 + 0 ] = texCoords[i].getS();
							uvs2[ i * 2 + 1 ] = texCoords[i].getT();
						}
					}
					
					if( uvs1 != null ) { 
						ta.setTextureCoordinates( 0, 0, 2, uvs1 );
					}
					else {
						ta.setTextureCoordinates( 0, 0, 2, uvs2 );
					}
					ta.setTextureCoordinates( 1, 0, 2, uvs2 );
				}
	
				// Back faces are culled, so face winding decides what is visible.
				app.setPolygonAttributes( Ice3dAppearance.getNewOrExistingPolygonAttributes( org.jagatoo.opengl.enums.DrawMode.FILL, FaceCullMode.BACK, 0.0f ) );
				shape = new Shape3D( ta );
				shape.setAppearance( app );
		}
		
		return shape;
	}
	
	/**
	 * For each of the three points, fills an index still at -1 with the flat vertex index i*3 +
	 * corner of the first triangle whose normal matches the given normal (dot product within 0.001
	 * of 1). The scan stops once all three are set, so the caller must preset the indices to -1.
	 */
	private static void indexof( ArrayList<Point3d> allTriangles, ArrayList<Vector3d> normals, ArrayList<Point3d> points, Vector3d normal, int[] indices ) {
		for( int i = 0; i < normals.size() && (indices[0] == -1 || indices[1] == -1 || indices[2] == -1); ++i ) {
			Vector3d testNormal = normals.get(i);
			if( Math.abs( testNormal.dot( normal ) - 1 ) < 0.001f ) {
				ArrayList<Point3d> triangle = new ArrayList<Point3d>( 3 );
				triangle.add( allTriangles.get( i * 3 ) );
				triangle.add( allTriangles.get( i * 3 + 1) );
				triangle.add( allTriangles.get( i * 3 + 2) );
				for( int j = 0; j < 3; ++j ) {
					if( indices[j] == -1 ) {
						int found = indexof( triangle, points.get(j) );
						if( found != -1 ) {
							indices[j] = i * 3 + found;
						}
					}
				}
			}
		}
	}
	
	/**
	 * The point is looked up in profile1 and, if found, its partner is the first profile2 point
	 * matching profile2's point at the same index, and the other way round when it is not found.
	 * p0 must be in one of the two lists.
	 */
	protected Point3d findOppositeProfilePoint( ArrayList<Point3d> profile1, ArrayList<Point3d> profile2, Point3d p0 ) {
		int index;
		Point3d oppositePoint;
		index = indexof( profile1, p0 );
		if( index != -1 ) {
			int oppositeIndex = indexof( profile2, profile2.get( index ) );
			oppositePoint = profile2.get( oppositeIndex );
		}
		else {
			index = indexof( profile2, p0 );
			int oppositeIndex = indexof( profile1, profile1.get( index ) );
			oppositePoint = profile1.get( oppositeIndex );
		}
		return oppositePoint;
	}

	/**
	 * Returns the first index whose point lies within 0.001 on every coordinate, or -1 when there
	 * is none.
	 */
	private static int indexof( ArrayList<Point3d> points, Point3d point ) {
		for( int index = 0; index < points.size(); ++index ) {
			Point3d p = points.get( index );
			if( point.epsilonEquals( p, 0.001f ) ) {
				return index;
			}
		}
		return -1;
	}
	
	/**
	 * A tolerance of 0.001 rad counts as straight; a positive angle is a left turn, as signed in
	 * get3DModel.
	 */
	private static TurnType angleToTurnType( double angle ) {
		TurnType turnType;
		if( Math.abs( angle ) < 0.001f ) {
			turnType = TurnType.NO_TURN;
		}
		else if( angle > 0 ) {
			turnType = TurnType.LEFT_TURN;
		}
		else {
			turnType = TurnType.RIGHT_TURN;
		}
		return turnType;
	}
		
	/**
	 * Uses the same 0.001 tolerance as angleToTurnType, so the inner-side tests and the cache keys
	 * agree on what counts as straight.
	 */
	private static int signum( double number ) {
		if( Math.abs( number ) < 0.001f ) {
			return 0;
		}
		if( number < 0 ) {
			return -1;
		}
		return 1;
	}
	
	private void applyColor( Appearance app ) {
		Attribute att = getAttributeObject( "ArchWallColor" );
		if( att != null ) { // set color
			// The value must be "r,g,b" with integer parts from 0 to 255; for example "255,128,0"
			// gives (1.0, 0.502, 0.0). Without the attribute, the appearance keeps its current
			// colouring.
			String[] rgb = att.getValueAsString().split( "," );
				
				int r = Integer.parseInt( rgb[0] );
				int g = Integer.parseInt( rgb[1] );
				int b = Integer.parseInt( rgb[2] );
				app.setColoringAttributes( Ice3dAppearance.getNewOrExistingColoringAttributes( new Colorf( r/255.0f, g/255.0f, b/255.0f ) ) );
		}
	}
	
	/**
	 * Only the first line is read. With twoArrays the tokens are split into halves, so "1,2,3,4"
	 * gives [1,2] and [3,4]; a missing file gives an empty list. Unparseable tokens are logged and
	 * left at 0.
	 */
	private static ArrayList<float[]> readValuesFromFile( File file, boolean twoArrays ) {
		ArrayList<float[]> results = new ArrayList<float[]>( twoArrays?2:1 );
		if( file.exists() ) {
			try {
				BufferedReader br = new BufferedReader( new FileReader(file) );
				
				try 
				{
					String line = br.readLine();
					String[] tokens = line.split( "," );
					
					float[] values1 = null;
					float[] values2 = null;
					
					if( !twoArrays ) {						
						values1 = new float[ tokens.length ];
					}
					else {
						values1 = new float[ tokens.length / 2 ];		
						values2 = new float[ tokens.length / 2 ];
					}
					
					for( int i = 0; i < values1.length; ++i ) {
						
						try {
							values1[ i ] = Float.parseFloat( tokens[i]);	
						} catch( NumberFormatException nfe ) {
							logger.error( "Bad number in file : " + tokens[ i ] + " " + file.getAbsolutePath() );
						}
					}
					
					results.add( values1 );
					

					if( twoArrays ) {
						for( int i = tokens.length / 2, j = 0; i < tokens.length; ++i, ++j ) {
							
							try {
								values2[ j ] = Float.parseFloat( tokens[i]);	
							} catch( NumberFormatException nfe ) {
								logger.error( "Bad number in file : " + tokens[ i ] + " " + file.getAbsolutePath() );
							}
						}
						
						results.add( values2 );
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}			
		}
		return results;
	}

	private double getMouldingDepth() {
		// The footprint offset depth is fixed at 2 and is independent of profileWidth.
		return 2;
	}
	private File getMouldingLightMapImage( PieceType pieceType, TurnType turnType ) {
		String file = Path.MOULDINGS;
		
		// The three file kinds share the base name option id, piece, turn, side and "Shading", and
		// differ only in extension, so changing any part of the key changes all three lookups.
		file += getCurrentOption().getId() + "_" + pieceType + "_" + turnType + "_" + getSideOfLine() + "_" + "Shading" + ".png";
				
		return new File( file );
	}
	
	private File getMouldingLightMapUvsFile( PieceType pieceType, TurnType turnType ) {
		String file = Path.MOULDINGS;
		
		file += getCurrentOption().getId() + "_" + pieceType + "_" + turnType + "_" + getSideOfLine() + "_" + "Shading" + ".uvs";
				
		return new File( file );
	}
	
	private File getMouldingCoordsFile( PieceType pieceType, TurnType turnType ) {
		String file = Path.MOULDINGS;
		
		file += getCurrentOption().getId() + "_" + pieceType + "_" + turnType + "_" + getSideOfLine() + "_" + "Shading" + ".xyz";
				
		return new File( file );
	}
	
	private static BufferedImage getGradientMouldingImage() {
		if( gradientMouldingImage == null ) {
			gradientMouldingImage = new BufferedImage( 128, 128, BufferedImage.TYPE_INT_ARGB );
			
			for( int y = 0; y < gradientMouldingImage.getHeight(); ++y ) {
				// Brightness follows a cosine across the rows: lightness = 0.5 + 0.5·(1 −
				// (cos(2πp)·0.5 + 0.5)). Row 0 gives 0.5, i.e. 127, the middle row is about 255,
				// and the last row is back to 127.
				double percent = ((double)y) / ((double)(gradientMouldingImage.getHeight()) - 1.0);
				double darkness = Math.cos( percent * Math.PI * 2.0 ) * 0.5 + 0.5;
				double lightness = Math.min( 1.0, Math.max( 0.0, 1.0 - darkness ) );
				lightness = lightness * 0.5 + 0.5;
				for( int x = 0; x < gradientMouldingImage.getWidth(); ++x ) {
					int r = (int)(255.0 * lightness);
					int g = r;
					int b = r;
					int a = 255;
					// Alpha, red, green and blue are packed into one ARGB int, with all three
					// colour channels equal, giving grey.
					int pixel = (a&0xff) << 24 | (r&0xff) << 16 | (g&0xff) << 8 | (b&0xff);
					gradientMouldingImage.setRGB( x, y, pixel ); 
				}
			}
		}
		return gradientMouldingImage;
	}
	
	/**
	 * Keeps point 0 in place and reverses the rest, so [a,b,c,d] becomes [a,d,c,b]. The points are
	 * copied, and the fixed first point keeps index 0 aligned in the quad pairing.
	 */
	private ArrayList<Point3d> getReversedPoints( ArrayList<Point3d> cornerProfile ) {
		ArrayList<Point3d> reversed = new ArrayList<Point3d>( cornerProfile.size() );
		reversed.add( new Point3d( cornerProfile.get(0) ) );
		for( int i = cornerProfile.size() - 1; i >= 1; --i ) {
			reversed.add( new Point3d( cornerProfile.get(i) ) );
		}
		return reversed;
	}

	public ArrayList<Point3d> getTessellatedProfilePoints() {
		ArrayList<Point3d> profilePoints = null;
		MixedPolygon polygon = generatePathBasedOnOption( this );
		if( polygon != null ) {
			profilePoints = polygon.getTessellatedPoints();
			
			if( getSideOfLine() == SideOfLine.LEFT_SIDE ) {
				// correct for left side.
				for( Point3d p: profilePoints ) {
					// Mirroring x flips the winding of the outline, and reversing every point
					// after the first restores it while keeping the start point.
					p.x *= -1;
				}
				ArrayList<Point3d> newProfile = new ArrayList<Point3d>();
				newProfile.add( profilePoints.get( 0 ) );
				for( int i = profilePoints.size() - 1; i >= 1; --i ) {
					newProfile.add( profilePoints.get( i ) );
				}
				profilePoints = newProfile;
			}
		}
		return profilePoints;
	}
	
	@Override
	public Ice2DNode getIce2DNode() {
		return super.getIce2DNode();
	}
	
	
	/**
	 * Static, so any entity carrying the attribute can be parsed the same way; the parse uses a
	 * zero origin point.
	 */
	public static MixedPolygon generatePathBasedOnOption( EntityObject entity ) {
		MixedPolygon path = new MixedPolygon();
		String pointsString = entity.getAttributeValueAsString( MOULDING_PROFILE_POINTS, DEFAULT_MOULDING_PROFILE_POINTS );
		ParseUtilities.parseMixedPolygonString( pointsString, path, new Point3d(), -1, -1 );
		return path;
	}
	
    protected void addAutoShadow3D( TransformGroup entityTG ) {
    	// Mouldings add no automatic shadow.
    }
	

	// ---------------------------------- Attribute Grips ------------------------------------- \\

	ArrayList<BasicAttributeGrip> grips;	
	
	/**
	 * One grip per polyline point once setupGripPainters has run; the list itself is returned.
	 */
	public List<BasicAttributeGrip> getGrips() {
		return grips;
	}
	
	public void setupGripPainters() {
		BasicPolylineAspect aspect = (BasicPolylineAspect) getAspect( IcePolylineAspect.class );
		if( aspect != null ) {
			ArrayList<Point3d> points = aspect.getPolylinePoints();
			// When the grip count already matches the point count nothing is rebuilt, so moved
			// points rely on the listener below to update grip locations.
			if( points != null && grips.size() == points.size() ) {
				return;
			}
					
			for(int i = 0; i < grips.size(); i++) {
					grips.get(i).destroy();
				}
				grips.clear();
					
				if (points != null) {
					for(int i = 0; i < points.size(); i++) {
						ParametricSnappableGrip newGrip = new ParametricSnappableGrip( this );
						newGrip.setFreeGrip( true );
						// The caption is part of the logic: the listener recovers the point index
						// by stripping "Point " and subtracting 1, so "Point 3" edits index 2.
						newGrip.setCaption( "Point " + (i+1 ) );
						Point3f location = new Point3f( points.get( i ) );
						newGrip.setLocation( location );
						FreeGripPoint free = new FreeGripPoint( location ); 
						free.setOverrideColor(new Color(AttributeGripPoint.COLOR.getRed(), AttributeGripPoint.COLOR.getGreen(), AttributeGripPoint.COLOR.getBlue(), 150));
						newGrip.setChosenAttribute( free );
						newGrip.setAnchorLocation( location );						
						newGrip.setExtendRules( new Point3f[] {new Point3f(0.0001f, 0.0001f, 0.0f)} );
						newGrip.setSnapToGrid( true );
						newGrip.setSnapOrtho( true );
						newGrip.setUseNonEntitySnapper( new SnapperCommunicator() {
							public void addSnapperRules(NonEntityPoint3fSnapper snapper, Point3f pointToSnapWith) {
								// Each of the 44 snap ids gets a point-to-line and a
								// point-to-point rule at 2.5 times the quality threshold.
								for( String snapId: getInteractiveSnapIds() ) {
									snapper.addPointToLineSnapRule( snapId, pointToSnapWith, 2.5f * SnappingRule.qualityTreshold, true, true);
									snapper.addPointToPointSnapRule( snapId, pointToSnapWith, 2.5f * SnappingRule.qualityTreshold, true, true);
								}
							}
							}
						);
						newGrip.addListener(new GripListener() {
							public boolean gripChanged(BasicAttributeGrip grip, String attKey, String newAttributeValue) {
								String caption = grip.getCaption();
								String id = caption.substring( "Point ".length() );
								int index = Integer.parseInt( id ) - 1;

								BasicPolylineAspect aspect = (BasicPolylineAspect) getAspect( IcePolylineAspect.class );
								ArrayList<Point3d> points = aspect.getPolylinePoints();

								Matrix4d entMat = new Matrix4d( getEntWorldSpaceMatrix() );
								Point3f newPoint = grip.getLocation();
								// Moving point 1 or 2 re-expresses the whole shape: the points go
								// to world space, a new local shape and rotation are derived, and
								// the base point moves to the first world point. Every grip is
								// then moved to its new local position, which assumes grips
								// matches newLocalShape in size.
								if( index == 0 || index == 1 ) {
									ArrayList<Point3d> tempWorldShape = new ArrayList<Point3d>( points.size() );	
									
									for( int i = 0; i < points.size(); ++i ) {
										if( i == index ) {
											tempWorldShape.add( new Point3d( newPoint ) );
										}
										else {
											tempWorldShape.add( new Point3d( points.get(i) ) );
										}
									}									
									for( Point3d p: tempWorldShape ) {
										entMat.transform( p );
									}

									Vector3d rotation = new Vector3d();
									ArrayList<Point3d> newLocalShape = InteractivePolylineIntent.getLocalShapeFromWorldShape(tempWorldShape, rotation);
																											
									// The footprint is hidden because points2d still describes the
									// old shape until the next calculate.
									set2dVisibility( false );
									
									aspect.setPolylinePoints( newLocalShape );
									setBasePoint(new Point3f(tempWorldShape.get( 0 ) ) );
									setRotationVector( new Vector3f( rotation ) );
									for( int i = 0; i < newLocalShape.size(); ++i ) {
										Point3f location_i = new Point3f( newLocalShape.get(i) );
										BasicAttributeGrip grip_i = grips.get( i );
										grip_i.setLocation( location_i );
										grip_i.setAnchorLocation( location_i );																				
									}		
								}
								else {
									// Other points are edited in place in local space, which
									// leaves the base point and rotation as they were.
									points.get( index ).set( newPoint );
									grip.setAnchorLocation(new Point3f(newPoint));
								}
								// Marking the entity modified is what makes solve rebuild the
								// option and grips on its next run.
								setModified( true );
								return false;
								}
							}
						); // Add listener
					grips.add(newGrip);
				}
			}
		}
	}

	/**
	 * Left empty; grip positions are updated inside the grip listener.
	 */
	public void updateGrips(BasicAttributeGrip grip) {
	}

	

	@Override
	public void cutFromTree2D() {
		 super.cutFromTree2D();
		 // Grips are separate 2D nodes, so they are cut, destroyed and selected together with the
		 // entity.
		 for (BasicAttributeGrip grip : grips) {
			 grip.cutFromTree2D();
		 }
	}
	
	
	@Override
	public void destroy2DAsset() {
		 super.destroy2DAsset();
		 for (BasicAttributeGrip grip : grips) {
			 grip.destroy2DAsset();
		 }
	}
	
	public boolean draw2D() {
		// Drawing, grips included, is done in draw2D( listenerId, rootNode, currentSolutionSettings )
		return false;
	}
	
	public void draw2D( int listenerId, Ice2DContainer rootNode, SolutionSetting currentSolutionSettings ) {
		// Dirtiness is read before super.draw2D, and grips are redrawn only when the entity itself
		// needed redrawing.
		boolean wasDirty = isDirty( listenerId );
		super.draw2D( listenerId, rootNode, currentSolutionSettings );
		 if( wasDirty ) {
			 for (BasicAttributeGrip grip : grips) {
				 grip.draw2D( listenerId, rootNode, currentSolutionSettings);
			 }
		 }
	}
	
	@Override
	public void setSelected( boolean b, Solution sol ) {
	    super.setSelected( b, sol );
	    
	    for (BasicAttributeGrip grip : grips) {
	    	grip.setSelected(b);
	    }
	}
	
	public SortedSet<AttributeGripPoint> getAttributeMap(
			BasicAttributeGrip controller) {
		return controller.getAttributes();
	}



	/**
	 * Polyline points are transformed to world space, as ortho snapping compares against world
	 * coordinates; getThresholdDistanceToOrthoSnap gives the 10-unit capture distance.
	 */
	public ArrayList<Point3d> getPotentialOrthoSnapLines() {
		List<Point3d> polyline = getPolylinePoints();
		ArrayList<Point3d> list = new ArrayList<Point3d>( polyline.size() );
		Matrix4d mat = new Matrix4d( getEntWorldSpaceMatrix() );
		for( Point3d p: polyline ) {
			Point3d newPoint = new Point3d( p );
			mat.transform( newPoint );
			list.add( newPoint );
		}
		
		return list;
	}

	public double getThresholdDistanceToOrthoSnap() {
		return 10;
	}


	/**
	 * Cache key for the geometry maps: option id, turn direction and side. Equality is defined as
	 * compareTo returning 0, and the order is name, then turn ordinal, then LEFT_SIDE before
	 * RIGHT_SIDE.
	 */
	private static class CachedShape implements Comparable<CachedShape> {
		String name;
		TurnType turnType;
		SideOfLine sideOfLine;
		
		public CachedShape( String name, TurnType turnType, SideOfLine sideOfLine ) {
			this.name = name;
			this.turnType = turnType;
			this.sideOfLine = sideOfLine;
		}
		
		public int compareTo( CachedShape o ) {
			int result = name.compareTo( o.name );
			if( result != 0 ) {
				return result;
			}
			if( turnType != o.turnType ) {
				if( turnType.ordinal() < o.turnType.ordinal() ) {
					return -1;
				}
				else {
					return 1;
				}
			}
			if( sideOfLine != o.sideOfLine ) {
				if( sideOfLine == SideOfLine.LEFT_SIDE ) {
					return -1;
				}
				else {
					return 1;
				}
			}
			return 0;
		}

		public boolean equals( Object obj ) {
			int result = compareTo( (CachedShape) obj );
			if( result == 0 ) {
				return true;
			}
			return false;
		}
		
		/**
		 * The hash is computed on first use and then kept, so the fields must not change after a
		 * key is put into a map; a computed hash of 0 is simply recomputed each time.
		 */
		int hash = 0;
		public int hashCode() {
			if( hash == 0 ) {
			long hash = HashUtilities.startHash();
			hash = HashUtilities.hash( hash, name );
			hash = HashUtilities.hash( hash, turnType.ordinal() );
			hash = HashUtilities.hash( hash, sideOfLine.ordinal() );
			this.hash = (int)HashUtilities.hashToInt( hash );
			}
			return this.hash;
		}
	}
}
