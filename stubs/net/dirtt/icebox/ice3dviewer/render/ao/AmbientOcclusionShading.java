// Stands in for the CAD application's ambient occlusion baker: gives every shape an indexed copy of its triangles and a flat grey texture of the override size in unit 0.
package net.dirtt.icebox.ice3dviewer.render.ao;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;

import net.dalmedex.render.baking.ao.AmbientOcclusionOptions;

import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.IndexedTriangleArray;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureUnit;

public class AmbientOcclusionShading {

	public static void shade3dShapes( List<? extends GroupNode> groups, AmbientOcclusionOptions options ) {
		for( GroupNode group: groups ) {
			shade( group, options );
		}
	}

	private static void shade( Node node, AmbientOcclusionOptions options ) {
		if( node instanceof GroupNode ) {
			GroupNode group = (GroupNode) node;
			for( int i = 0; i < group.numChildren(); ++i ) {
				shade( group.getChild( i ), options );
			}
		}
		else if( node instanceof Shape3D ) {
			Shape3D shape = (Shape3D) node;
			Geometry geometry = shape.getGeometry();
			int count = geometry.getVertexCount();
			IndexedTriangleArray indexed = new IndexedTriangleArray( count, count );
			float[] coords = new float[ count * 3 ];
			org.openmali.vecmath2.Point3f p = new org.openmali.vecmath2.Point3f();
			int[] index = new int[ count ];
			for( int i = 0; i < count; ++i ) {
				geometry.getCoordinate( i, p );
				coords[ i * 3 ] = p.getX();
				coords[ i * 3 + 1 ] = p.getY();
				coords[ i * 3 + 2 ] = p.getZ();
				index[i] = i;
			}
			indexed.setCoordinates( 0, coords );
			indexed.setIndex( index );
			for( int unit = 0; unit < 2; ++unit ) {
				if( geometry.getTextureCoordinates( unit ) != null ) {
					indexed.setTextureCoordinates( unit, 0, 2, geometry.getTextureCoordinates( unit ) );
				}
			}
			shape.setGeometry( indexed );

			int size = options.getOverridingTextureSize();
			BufferedImage image = new BufferedImage( size, size, BufferedImage.TYPE_INT_RGB );
			Graphics2D g = image.createGraphics();
			g.setColor( Color.GRAY );
			g.fillRect( 0, 0, size, size );
			g.dispose();
			shape.getAppearance().setTextureUnit( 0, new TextureUnit( new Texture2D( image ), null ) );
		}
	}
}
