/*
 * Tests the running applet end to end: it is launched the same way Web_GIS_Main does it, the test
 * waits for GL state, then sends synthetic mouse, key and list events on the event thread and
 * checks fields, colour arrays and screen pixels read through Robot. One applet and one frame are
 * shared by all tests, so each test puts back the zoom or slider it changes, and clearMapping
 * clicks CL before every test. toPanel repeats the model-view and projection transforms, so pixel
 * checks follow the current camera.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// 起動クラスと同じ手順でアプレットを立ち上げ、各ジョブをイベントで操作する
public class Web_GIS_1_9Test {

	static Web_GIS_1_9 applet;
	static JFrame frame;
	/**
	 * Taken right after the first frame, before any test changes the colours.
	 */
	static float[][] startColors;
	static Color startLeft, startRight;
	static Robot robot;

	@BeforeClass
	public static void start() throws Exception {
		// Robot needs a real display and throws in a headless environment.
		robot = new Robot();
		Web_GIS_Main.main(new String[0]);
		onEdt(() -> {
			// The applet's frame is taken to be the first Frame, and the applet is the content
			// pane's first child because Web_GIS_Main adds it there.
			frame = (JFrame) Frame.getFrames()[0];
			applet = (Web_GIS_1_9) frame.getContentPane().getComponent(0);
		});
		// A filled homogeneous matrix ends in 1, so this waits until GL is set up and the
		// model-view matrix has been read back.
		waitFor(() -> applet.glaa != null && applet.modelview[15] == 1.0);
		onEdt(() -> startColors = applet.M_RGB_0);
		// A grey pixel at the origin shows the model has been drawn.
		waitFor(() -> grey(pixel(0, 0, 0)));
		// Two points on either side of the origin, used for the lighting check.
		startLeft = pixel(-0.15, 0, 0);
		startRight = pixel(0.15, 0, 0);
	}

	@AfterClass
	public static void close() {
		frame.dispose();
	}

	@Before
	public void clearMapping() throws Exception {
		click(applet.CL);
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		// Gives a condition 20 seconds, polling every 20 ms, then fails with "timed out".
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static void mouse(int id, int x, int y, int modifiers) throws Exception {
		// dispatchEvent inside invokeAndWait runs the listeners before this method returns.
		onEdt(() -> applet.dispatchEvent(new MouseEvent(applet, id, 0,
				modifiers, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	static void drag(int modifiers, int x0, int y0, int... xy) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x0, y0, modifiers);
		for (int i = 0; i < xy.length; i += 2) {
			// Drag events carry BUTTON1_DOWN_MASK so handlers see the button held. The release
			// reuses the last pair, so xy must hold at least one x,y pair.
			mouse(MouseEvent.MOUSE_DRAGGED, xy[i], xy[i + 1],
					modifiers | InputEvent.BUTTON1_DOWN_MASK);
		}
		mouse(MouseEvent.MOUSE_RELEASED, xy[xy.length - 2], xy[xy.length - 1], modifiers);
	}

	static void key(char c) throws Exception {
		// Calls keyPressed directly with an undefined key code, so only the character matters.
		onEdt(() -> applet.keyPressed(new KeyEvent(applet, KeyEvent.KEY_PRESSED,
				0, 0, KeyEvent.VK_UNDEFINED, c)));
	}

	// 画面に出ている部品の範囲rの中央をマウスで押して離す（リストの選択イベントは2回来る）
	static void click(Component c, Rectangle r) throws Exception {
		onEdt(() -> {
			assertTrue(c.isShowing());
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
				c.dispatchEvent(new MouseEvent(c, id, 0, InputEvent.BUTTON1_DOWN_MASK,
						(int) r.getCenterX(), (int) r.getCenterY(), 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	static void click(Component c) throws Exception {
		// Using the whole component size hits its centre.
		click(c, new Rectangle(c.getSize()));
	}

	static void choose(int item) throws Exception {
		click(applet.lst, applet.lst.getCellBounds(item, item));
	}

	// モデル座標の点が描かれる画素（GLJPanel 650x500 の座標）
	static Point toPanel(double x, double y, double z) {
		// The matrices are column-major, so element (row r, column c) sits at c*4+r. After
		// dividing by w, NDC runs from -1 to 1 and is mapped to 650x500 with y flipped, e.g. NDC
		// (0,0) lands on (325,250).
		double[] m = applet.modelview, p = applet.projection;
		double ex = m[0] * x + m[4] * y + m[8] * z + m[12];
		double ey = m[1] * x + m[5] * y + m[9] * z + m[13];
		double ez = m[2] * x + m[6] * y + m[10] * z + m[14];
		double w = p[3] * ex + p[7] * ey + p[11] * ez + p[15];
		double nx = (p[0] * ex + p[4] * ey + p[8] * ez + p[12]) / w;
		double ny = (p[1] * ex + p[5] * ey + p[9] * ez + p[13]) / w;
		return new Point((int) Math.round((nx + 1) * 325), (int) Math.round((1 - ny) * 250));
	}

	static Color pixel(double x, double y, double z) {
		Point p = toPanel(x, y, z);
		Point s = applet.getLocationOnScreen();
		return robot.getPixelColor(s.x + p.x, s.y + p.y);
	}

	static boolean grey(Color c) {
		// Requiring red above 0 rules out the black background, which also has equal channels.
		return c.getRed() > 0 && c.getRed() == c.getGreen() && c.getGreen() == c.getBlue();
	}

	static void assertGrey(float level, float[][] colors) {
		for (float[] c : colors) {
			assertArrayEquals(new float[] { level, level, level, 1 }, c, 1e-6f);
		}
	}

	static float greyLevel(int slider) {
		// For slider 700: (7-0.01)/9.99 = 0.6997, times 0.98 = 0.6857, plus 0.1 = 0.7857.
		return 0.98f * ((slider / 100f - 0.01f) / 9.99f) + 0.1f;
	}

	// 列優先の4x4行列の積
	static float[] times(float[] a, float[] b) {
		// Returns a*b, so times(ry, times(rx, before)) applies rx first and ry last.
		float[] c = new float[16];
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				for (int k = 0; k < 4; k++)
					c[j * 4 + i] += a[k * 4 + i] * b[j * 4 + k];
		return c;
	}

	@Test
	public void startLoadsTheModelAndDrawsItLitAndGrey() {
		// The loaded model has 86 vertices and 168 facets, with one mapped value per facet in
		// every dataset.
		assertEquals(86, applet.totalvertex);
		assertEquals(168, applet.totalindex);
		assertEquals(applet.totalindex, applet.totalmapping);
		assertEquals(applet.totalindex, applet.M_C_1.length);
		assertEquals(applet.totalindex, applet.M_C_5.length);
		assertGrey(greyLevel(700), startColors);
		assertTrue(startLeft + " " + startRight, grey(startLeft) && grey(startRight));
		// 光源は左上手前にあるので左側が明るい
		assertTrue(startLeft.getRed() > startRight.getRed());
	}

	@Test
	public void dragTurnsTheModelAboutTheScreenAxes() throws Exception {
		float[] before = Rotate.RMatrix.clone();
		drag(0, 100, 100, 100, 130);	// 下へ30: x軸まわり0.6rad
		drag(0, 100, 100, 120, 100);	// 右へ20: y軸まわり0.4rad
		// 30 pixels giving 0.6 rad means 0.02 rad per pixel of drag.
		float a = 0.6f, b = 0.4f;
		float[] rx = { 1, 0, 0, 0, 0, (float) Math.cos(a), (float) Math.sin(a), 0,
				0, -(float) Math.sin(a), (float) Math.cos(a), 0, 0, 0, 0, 1 };
		float[] ry = { (float) Math.cos(b), 0, -(float) Math.sin(b), 0, 0, 1, 0, 0,
				(float) Math.sin(b), 0, (float) Math.cos(b), 0, 0, 0, 0, 1 };
		// Each drag's turn is multiplied on the left of the existing rotation.
		assertArrayEquals(times(ry, times(rx, before)), Rotate.RMatrix, 1e-4f);
		// displayは回転行列をモデルビューに掛ける
		waitFor(() -> {
			// Only the upper-left 3x3 block is compared, because the model-view also holds the
			// camera translation in its last column.
			for (int i = 0; i < 11; i++) {
				if (i % 4 != 3 && Math.abs(applet.modelview[i] - Rotate.RMatrix[i]) > 1e-5) return false;
			}
			return true;
		});
	}

	@Test
	public void altDragZoomsShiftDragPansAndKeysMoveTheCamera() throws Exception {
		double x0 = applet.modelview[12], y0 = applet.modelview[13], z0 = applet.modelview[14];
		float vp0 = applet.vp;
		drag(InputEvent.ALT_DOWN_MASK, 100, 100, 100, 110, 100, 120, 100, 130);
		// The zoom value vp drops by one per pixel dragged down.
		assertEquals(vp0 - 30, applet.vp, 0);
		drag(InputEvent.SHIFT_DOWN_MASK, 100, 100, 150, 100, 150, 80);
		key('8');
		key('8');
		key('2');
		// Expected: x +0.05 from 50 pixels right and y +0.02 from 20 pixels up, so 0.001 per
		// pixel; z reflects the zoom as 30/50 = 0.6 and the keys (two '8', one '2') as a net +0.5.
		waitFor(() -> Math.abs(applet.modelview[12] - x0 - 0.05) < 1e-4
				&& Math.abs(applet.modelview[13] - y0 - 0.02) < 1e-4
				&& Math.abs(applet.modelview[14] - z0 + 30 / 50.0 - 0.5) < 1e-4);
		// vp is shared, so it is put back for later tests.
		applet.vp = vp0;
	}

	@Test
	public void zoomStopsAtBothLimits() throws Exception {
		drag(InputEvent.ALT_DOWN_MASK, 100, 100, 100, 400, 100, 400, 100, 400);
		// Long drags past the limits stop vp at -550 going down and at 330 going up.
		assertEquals(-550, applet.vp, 0);
		drag(InputEvent.ALT_DOWN_MASK, 100, 400, 100, 0, 100, 0, 100, 0, 100, 0);
		assertEquals(330, applet.vp, 0);
		applet.vp = 0;
	}

	@Test
	public void choosingADatasetColoursItAndRestoresItsSliders() throws Exception {
		int b = applet.d2s_b, e = applet.d2s_e;
		// List item 1 shows M_C_2, so item i maps to M_C_{i+1}, and its stored slider values d2s_b
		// and d2s_e come back.
		choose(1);
		onEdt(() -> {
			assertEquals(b, applet.slider_b.getValue());
			assertEquals(e, applet.slider_e.getValue());
			assertArrayEquals(applet.M_C_2, applet.M_C_0, 0);
			int hi = 0, lo = 0;
			for (int i = 0; i < applet.totalmapping; i++) {
				if (applet.M_C_0[i] > applet.M_C_0[hi]) hi = i;
				if (applet.M_C_0[i] < applet.M_C_0[lo]) lo = i;
			}
			// The largest value maps to pure red and the smallest to pure blue.
			assertArrayEquals(new float[] { 1, 0, 0, 1 }, applet.M_RGB_0[hi], 0);
			assertArrayEquals(new float[] { 0, 0, 1, 1 }, applet.M_RGB_0[lo], 0);
			// 矢印キーと同じく、選択変更ごとにイベントが1回だけ来る場合
			applet.lst.setSelectedIndex(3);
			assertArrayEquals(applet.M_C_4, applet.M_C_0, 0);
			applet.lst.setSelectedIndex(4);
			assertArrayEquals(applet.M_C_5, applet.M_C_0, 0);
		});
	}

	@Test
	public void keysSwitchDatasetsAndZeroGoesGrey() throws Exception {
		key('4');
		// '4' also switches the grid on (latlon 1) and '5' switches it off again.
		assertEquals(1, applet.latlon);
		assertArrayEquals(applet.M_C_1, applet.M_C_0, 0);
		key('5');
		assertEquals(0, applet.latlon);
		assertArrayEquals(applet.M_C_2, applet.M_C_0, 0);
		key('6');
		assertArrayEquals(applet.M_C_3, applet.M_C_0, 0);
		key('1');
		assertArrayEquals(applet.M_C_4, applet.M_C_0, 0);
		key('0');
		// '0' clears the mapping, so every facet takes the grey level of slider_b.
		assertGrey(greyLevel(applet.slider_b.getValue()), applet.M_RGB_0);
	}

	@Test
	public void slidersSetTheWindowPerDatasetAndTheGreyLevel() throws Exception {
		choose(2);
		onEdt(() -> {
			// setValue fires the change listeners at once on this thread, so MAXrange and minrange
			// are already updated when the assertions run.
			applet.slider_b.setValue(900);
			applet.slider_e.setValue(100);
		});
		assertEquals(900, applet.MAXrange);
		assertEquals(100, applet.minrange);
		// Each dataset keeps its own slider pair: item 3 brings back d4s_b, and returning to item
		// 2 restores 900 and 100.
		choose(3);
		assertEquals(applet.d4s_b, applet.slider_b.getValue());
		choose(2);
		onEdt(() -> {
			assertEquals(900, applet.slider_b.getValue());
			assertEquals(100, applet.slider_e.getValue());
			applet.setMy(0, 0);
		});
		// 窓より上の値は赤く描かれる
		waitFor(() -> {
			Color c = pixel(0, 0, 0);
			// Red must beat the other channels by more than 30, which leaves room for lighting.
			return c.getRed() > c.getGreen() + 30 && c.getRed() > c.getBlue() + 30;
		});
		click(applet.CL);
		onEdt(() -> applet.slider_b.setValue(300));
		assertGrey(greyLevel(300), applet.M_RGB_0);
		// A 40-pixel ctrl-drag upward moves color_scale from 3.0 to 3.2, which gives the grey of
		// slider level 320.
		drag(InputEvent.CTRL_DOWN_MASK, 100, 100, 100, 60);
		assertEquals(3.2f, applet.color_scale, 1e-5f);
		assertGrey(greyLevel(320), applet.M_RGB_0);
		onEdt(() -> applet.setMy(700, 0));
	}

	@Test
	public void clickShowsTheNearestFacetsValues() throws Exception {
		// Picking and checking run in one event-thread task, so no repaint changes the matrices in
		// between.
		onEdt(() -> {
			// 視点に最も近い重心をもつ面を、その重心の画素でクリックする
			int near = 0;
			double nearZ = -1e9;
			double[] m = applet.modelview, at = null;
			for (int i = 0; i < applet.totalindex; i++) {
				double[] c = centroid(i);
				// Eye-space z without translation; the translation is the same for every facet, so
				// it does not change which one is largest, and the largest z is nearest the
				// viewer.
				double z = m[2] * c[0] + m[6] * c[1] + m[10] * c[2];
				if (z > nearZ) {
					nearZ = z;
					near = i;
					at = c;
				}
			}
			Point p = toPanel(at[0], at[1], at[2]);
			applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_CLICKED, 0, 0,
					p.x, p.y, 1, false, MouseEvent.BUTTON1));
			String[] lines = applet.area1.getText().split("\n");
			// The shown ID is 1-based, and each value follows a full-width space.
			assertEquals("PolygonID :　" + (near + 1), lines[0]);
			float[][] data = { applet.M_C_1, applet.M_C_2, applet.M_C_3, applet.M_C_4,
					applet.M_C_5 };
			for (int j = 0; j < 5; j++) {
				assertTrue(lines[j + 1], lines[j + 1].contains("　" + data[j][near]));
			}
			// 背景をクリックしても表示は変わらない
			String shown = applet.area1.getText();
			// Pixel (5,5) is taken to be background.
			applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_CLICKED, 0, 0,
					5, 5, 1, false, MouseEvent.BUTTON1));
			assertEquals(shown, applet.area1.getText());
		});
	}

	static double[] centroid(int i) {
		double[] c = new double[3];
		for (int k = 0; k < 3; k++)
			for (int v = 0; v < 3; v++)
				c[k] += applet.vertices[applet.index[i][v] - 1][k] / 3;
		return c;
	}

	@Test
	public void gridButtonTogglesTheLines() throws Exception {
		int before = applet.latlon;
		click(applet.L_L);
		// Each click on L_L flips latlon between 0 and 1.
		assertEquals(1 - before, applet.latlon);
		click(applet.L_L);
		assertEquals(before, applet.latlon);
	}

	@Test
	public void clearMappingGoesBackToGrey() throws Exception {
		choose(0);
		click(applet.CL);
		onEdt(() -> {
			// CL clears the list selection and restores the first dataset's stored slider values.
			assertTrue(applet.lst.isSelectionEmpty());
			assertEquals(applet.d0s_b, applet.slider_b.getValue());
			assertEquals(applet.d0s_e, applet.slider_e.getValue());
			assertGrey(greyLevel(applet.d0s_b), applet.M_RGB_0);
		});
		waitFor(() -> grey(pixel(0, 0, 0)));
	}
}
