package com.dalmedex.wallswindowsdoors.moulding;

import com.dalmedex.icebox.icecore.aspects.BasicPolylineAspect;
import com.dalmedex.icebox.icecore.aspects.IcePolylineAspect;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

import net.dirtt.icelib.main.DrawMode;
import net.dirtt.icelib.main.OptionObject;
import net.dirtt.icelib.main.TypeObject;
import net.dirtt.icelib.main.interactive.InteractivePolylineIntent;

/**
 * Test helpers: mouldings made, placed and solved as the application does it.
 */
class Mouldings {

	static Moulding create( String option ) {
		return new Moulding( "moulding-1", new TypeObject( "Arch_Crown_Moulding_A" ), new OptionObject( option ) );
	}

	static BasicPolylineAspect polyline( Moulding moulding ) {
		return (BasicPolylineAspect) moulding.getAspect( IcePolylineAspect.class );
	}

	/** Places the moulding with the draw tool from world points given as x, y pairs, then solves it. */
	static Moulding place( Moulding moulding, double... xy ) {
		InteractivePolylineIntent intent = (InteractivePolylineIntent) moulding.getInteractiveIntent( DrawMode.DRAW );
		intent.place( points( xy ) );
		moulding.solve();
		return moulding;
	}

	static ArrayList<Point3d> points( double... xy ) {
		ArrayList<Point3d> points = new ArrayList<Point3d>();
		for( int i = 0; i < xy.length; i += 2 ) {
			points.add( new Point3d( xy[i], xy[ i + 1 ], 0 ) );
		}
		return points;
	}

	/** "(x,y) (x,y) ...", rounded to three decimals. */
	static String xy( List<Point3d> points ) {
		StringBuilder text = new StringBuilder();
		for( Point3d p: points ) {
			text.append( text.length() == 0 ? "" : " " ).append( "(" + round( p.x ) + "," + round( p.y ) + ")" );
		}
		return text.toString();
	}

	static String round( double value ) {
		return new BigDecimal( value ).setScale( 3, RoundingMode.HALF_UP ).stripTrailingZeros().toPlainString();
	}
}
