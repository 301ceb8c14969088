/*
 * Checks colour mapping, range updates, rotation, point-in-triangle and facet picking directly on
 * a Web_GIS_1_9 whose init was never called, by filling its fields by hand. The helpers data and
 * triangle write the arrays that toRGB, data_change and includeTRI2 read. Rotate keeps static
 * state, so its test sees whatever axis and matrix earlier code left.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;

import com.jogamp.opengl.glu.GLU;

import org.junit.Test;

// 色分け・選択・回転の規則を、起動していないアプレットで確かめる
public class Web_GIS_1_9RulesTest {

	/**
	 * JUnit builds a new instance for each test method, so each test gets its own applet object.
	 */
	Web_GIS_1_9 w = new Web_GIS_1_9();

	/**
	 * Sets the facet count to the number of values and gives one zeroed entry in M_C_NO per value,
	 * so every mapping array has the same length.
	 */
	void data(float... values) {
		w.totalmapping = values.length;
		w.M_C_0 = values.clone();
		w.M_C_NO = new int[values.length];
	}

	@Test
	public void toRGBGreyForZeroRedAboveBlueBelowAndHueRampInside() {
		// The expected hues fit a straight ramp from 240 at the lower bound 2 to 0 at the upper
		// bound 8, e.g. 3.5 gives 240*(8-3.5)/6 = 180; the value 0 expects grey.
		data(0.0f, 9, 1, 3.5f, 5, 6.5f);
		w.min_m = 0;
		w.MAX_m = 10;
		w.MAXrange = 800;	// 上限 8
		w.minrange = 200;	// 下限 2
		w.toRGB();
		assertArrayEquals(new float[] { 0.7f, 0.7f, 0.7f, 1 }, w.M_RGB_0[0], 0);
		assertArrayEquals(new float[] { 1, 0, 0, 1 }, w.M_RGB_0[1], 0);
		assertArrayEquals(new float[] { 0, 0, 1, 1 }, w.M_RGB_0[2], 0);
		assertArrayEquals(new float[] { 0, 1, 1, 1 }, w.M_RGB_0[3], 0.01f);	// 色相 180
		assertArrayEquals(new float[] { 0, 1, 0, 1 }, w.M_RGB_0[4], 0.01f);	// 色相 120
		assertArrayEquals(new float[] { 1, 1, 0, 1 }, w.M_RGB_0[5], 0.01f);	// 色相 60
	}

	@Test
	public void dataChangeTakesMaximumAndMinimumOfTheNewData() {
		data(0, 0);
		// Calling data_change twice shows the range does not build up: after {1,5} and then {3,2}
		// the result is 3 and 2, not 5 and 1.
		w.data_change(new float[] { 1, 5 });
		w.data_change(new float[] { 3, 2 });
		assertArrayEquals(new float[] { 3, 2 }, w.M_C_0, 0);
		assertEquals(3, w.MAX_m, 0);
		assertEquals(2, w.min_m, 0);
		// 全て負の値、全て10より大きい値でも範囲は値から決まる
		w.data_change(new float[] { -3, -1 });
		assertEquals(-1, w.MAX_m, 0);
		w.data_change(new float[] { 12, 15 });
		assertEquals(12, w.min_m, 0);
	}

	@Test
	public void zeroAxisLeavesTheOrientation() {
		// axis and RMatrix are static and shared, and axis[2] keeps whatever value it already had.
		Rotate.axis[0] = 3;
		Rotate.axis[1] = 4;
		Rotate.CreateRM();
		float[] turned = Rotate.RMatrix.clone();
		Rotate.axis[0] = Rotate.axis[1] = Rotate.axis[2] = 0;
		Rotate.CreateRM();
		assertArrayEquals(turned, Rotate.RMatrix, 1e-6f);
	}

	/**
	 * result holds three points with a stride of three, and only the first two slots of each get x
	 * and y.
	 */
	void triangle(double... xy) {
		for (int i = 0; i < 3; i++) {
			w.result[i * 3] = xy[i * 2];
			w.result[i * 3 + 1] = xy[i * 2 + 1];
		}
	}

	@Test
	public void pointInTriangleInsideOutsideAndOnAnEdge() {
		triangle(0, 0, 1, 0, 0, 1);
		assertTrue(w.includeTRI2(new Point2D.Double(0.2, 0.2)));
		assertFalse(w.includeTRI2(new Point2D.Double(0.8, 0.8)));
		assertFalse(w.includeTRI2(new Point2D.Double(-0.1, 0.3)));
		// A point on an edge counts as outside.
		assertFalse(w.includeTRI2(new Point2D.Double(0.5, 0)));
	}

	@Test
	public void getIDChoosesTheNearestFacetUnderThePointer() {
		// 同じ三角形を二枚重ねる。単位行列では z=0.5 の一枚目が窓深度 0.75、z=-0.5 の二枚目が 0.25 で手前
		w.vertices = new float[][] { { -1, -1, -0.5f }, { 1, -1, -0.5f }, { 0, 1, -0.5f },
				{ -1, -1, 0.5f }, { 1, -1, 0.5f }, { 0, 1, 0.5f } };
		// Index entries are 1-based, so {4,5,6} names the last three vertices.
		w.index = new int[][] { { 4, 5, 6 }, { 1, 2, 3 } };
		w.totalindex = 2;
		w.modelview = new double[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
		w.projection = w.modelview.clone();
		w.gll = new GLU();
		w.mousePos = new Point2D.Double(0.1, 0.1);
		// With the pointer over both triangles, the second entry, which is nearer, is returned as
		// 1.
		assertEquals(1, w.getID().intValue());
		w.mousePos = new Point2D.Double(0.9, 0.9);
		// A point that falls in neither triangle gives -1.
		assertEquals(-1, w.getID().intValue());
	}
}
