/*
 * Checks that building a moulding's 3D model bakes shading files into the mouldings folder only
 * when the "dev.version" system property is "true", on a thread named "Shade Moulding". The dev
 * test waits for that thread and checks the file names and their value counts. It then builds
 * again and expects no new thread, with the pieces built from the baked files. cleanUp both starts
 * and ends the dev test, clearing the property and emptying the folder.
 */
package com.dalmedex.wallswindowsdoors.moulding;

import static com.dalmedex.wallswindowsdoors.moulding.Mouldings.*;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.xith.TransformGroup;

import org.junit.After;
import org.junit.Test;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;

/**
 * Bakes into Path.MOULDINGS, which the build points at a folder under target/.
 */
public class LightmapTest {

	private static final File FOLDER = new File( Path.MOULDINGS );

	@After
	public void cleanUp() {
		System.clearProperty( "dev.version" );
		for( File file: listFiles() ) {
			file.delete();
		}
	}

	@Test
	public void devBuildBakesTheFivePiecesInTheBackgroundThenBuildsFromTheBakedFiles() throws Exception {
		cleanUp();
		System.setProperty( "dev.version", "true" );
		Moulding moulding = place( create( "CrownA" ), 0, 0, 100, 0, 100, 50 );
		moulding.get3DModel();
		// Only the thread writes files, so the names below show that it ran, even if it ended already.
		Thread shading = shadingThread();
		if( shading != null ) {
			shading.join( 60000 );
		}

		// Five piece names times three extensions give 15 names: i / 3 picks the piece and i % 3
		// the extension, so i = 7 gives CAP_END_LEFT_TURN with "xyz".
		String[] expected = new String[15];
		String[] bases = { "CAP_START_LEFT_TURN", "CAP_START_RIGHT_TURN", "CAP_END_LEFT_TURN", "CAP_END_RIGHT_TURN", "MAIN_SEGMENT_NO_TURN" };
		String[] extensions = { "png", "xyz", "uvs" };
		for( int i = 0; i < 15; ++i ) {
			expected[i] = "CrownA_" + bases[ i / 3 ] + "_RIGHT_SIDE_Shading." + extensions[ i % 3 ];
		}
		String[] names = new String[ listFiles().length ];
		for( int i = 0; i < names.length; ++i ) {
			names[i] = listFiles()[i].getName();
		}
		// The order of a folder listing is unspecified, so both arrays are sorted before they are
		// compared.
		Arrays.sort( expected );
		Arrays.sort( names );
		assertArrayEquals( expected, names );
		int mainValues = values( "CrownA_MAIN_SEGMENT_NO_TURN_RIGHT_SIDE_Shading.xyz" );
		// Three coordinates per vertex and three vertices per triangle make the count a multiple
		// of 9; the uvs file holds four values for each vertex.
		assertEquals( 0, mainValues % 9 );
		assertEquals( mainValues / 3 * 4, values( "CrownA_MAIN_SEGMENT_NO_TURN_RIGHT_SIDE_Shading.uvs" ) );

		Group model = moulding.get3DModel();
		assertNull( shadingThread() );
		Shape3D main = (Shape3D) ( (TransformGroup) model.getChild( 0 ) ).getChild( 0 );
		assertEquals( mainValues / 3, main.getGeometry().getVertexCount() );
		BufferedImage image = main.getAppearance().getTexture( 0 ).getImage0().getBufferedImage();
		assertEquals( "64 x 64", image.getWidth() + " x " + image.getHeight() );
	}

	@Test
	public void outsideADevBuildNothingIsBaked() {
		place( create( "CrownA" ), 0, 0, 100, 0, 100, 50 ).get3DModel();
		assertNull( shadingThread() );
		assertEquals( 0, listFiles().length );
	}

	private static File[] listFiles() {
		// listFiles returns null when the folder does not exist; an empty array lets callers loop
		// without a check.
		File[] files = FOLDER.listFiles();
		return files == null ? new File[0] : files;
	}

	private static int values( String name ) throws Exception {
		// Each file must be a single comma-separated line; trim drops trailing whitespace before
		// the values are counted.
		String line = new String( Files.readAllBytes( new File( FOLDER, name ).toPath() ), "UTF-8" ).trim();
		assertFalse( line.contains( "\n" ) );
		return line.split( "," ).length;
	}

	private static Thread shadingThread() {
		for( Thread thread: Thread.getAllStackTraces().keySet() ) {
			if( thread.getName().equals( "Shade Moulding" ) && thread.isAlive() ) {
				return thread;
			}
		}
		return null;
	}
}
