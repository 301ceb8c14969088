/*
 * Displays a triangle mesh read from bundled classpath resources in an OpenGL panel, colours its
 * triangles from one of five per-triangle data sets, and shows the values of the triangle under a
 * click. init builds the Swing controls and a 60 fps animator; the GL init reads the mesh, grid
 * lines and data, computes face normals and uploads three buffers through compile. Each frame
 * draws them, then rewrites triangle colours from M_RGB_0, which toRGB and InitialColor replace on
 * list, slider, key or drag input. Picking projects triangles with the modelview saved by display
 * and the projection saved by reshape.
 */
import com.jogamp.opengl.util.FPSAnimator;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Scanner;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.awt.GLJPanel;
import com.jogamp.opengl.glu.GLU;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

@SuppressWarnings("serial")
//メインクラス

public class Web_GIS_1_9 extends JApplet implements GLEventListener,
		KeyListener, MouseListener, MouseMotionListener, ActionListener,
		ChangeListener, ListSelectionListener

{

	private GLJPanel panel = new GLJPanel();
	private GLJPanel panel2 = new GLJPanel();
	private GLJPanel panel3 = new GLJPanel();
	private GLJPanel panel4 = new GLJPanel();
	private GLJPanel panel5 = new GLJPanel();

	private GL2 gl;

	GLU gll;
	GLAutoDrawable glaa;

	/**
	 * GL buffer names, set only at the end of compile; drawCubes binds them every frame.
	 */
	private int vboIdVertex; // ID of vertex buffer
	private int vboIdNormal; // ID of normal buffer
	private int vboIdcolor; // ID of color buffer
	private int vboIdmy;
	private int vboIdmy2;

	private FloatBuffer vertexBuffer = null; // vertex array.
	private FloatBuffer normalBuffer = null; // normal array.
	private FloatBuffer colorBuffer = null; // color array.
	private FloatBuffer myBuffer = null; // my array.
	private FloatBuffer myBuffer2 = null; // my2 array.

	private float cameraX = 0.0f;
	private float cameraZ = 10.0f;
	private float cameraAngle = 0.0f;
	private final float CAMERASPEED = 0.5f;

	/**
	 * totalvertex and totalindex come from the mesh file; totalmapping is the row count of the
	 * data file read last by color_input, and it sizes M_C_0, M_C_NO and every M_RGB_0.
	 */
	int totalvertex, totalmapping, totalindex;
	/**
	 * vertices holds x, y, z per vertex; index holds three 1-based vertex numbers per triangle,
	 * hence the -1 wherever a vertex is looked up.
	 */
	float[][] vertices;
	int[][] index;

	/**
	 * Point counts and coordinates of the two grid polylines, appended after the triangle vertices
	 * in the vertex buffer; W points are coloured white and R points red.
	 */
	int total_latlon_W, total_latlon_R;
	float[][] latlon_line_W;
	float[][] latlon_line_R;
	/**
	 * M_C_1 to M_C_5 hold one value per triangle for the five list entries in order; M_C_0 is the
	 * working copy that toRGB colours and data_change overwrites.
	 */
	float[] M_C_0, M_C_1, M_C_2, M_C_3, M_C_4, M_C_5;
	//色のデータの入った配列の宣言レベル色分け
	int[] M_C_NO;
	// 描画スレッドが読むので、塗り終えた配列ごと差し替える
	volatile float[][] M_RGB_0;
	/**
	 * Span of the current data set, found by data_change; toRGB places the slider range inside it.
	 */
	float MAX_m = 0.0f;
	float min_m = 10.f;

	URL mapping_0 = null;

	/**
	 * 1 draws the grid lines after the mesh, 0 skips them.
	 */
	int latlon = 0;
	String LABEL = "#LABEL";
	String UNIT = "#UNIT";
	ArrayList Labrl_list = new ArrayList();

	float normals[][];
	int normalIndex[];

	private float lightPosition[] = { -5.0f, 5.0f, 5.0f, 0.0f };
	private float lightSpecular[] = { 0.5f, 0.5f, 0.5f, 1.0f };
	private float lightDiffuse[] = { 0.5f, 0.5f, 0.5f, 1.0f };
	private float lightAmbient[] = { 0.2f, 0.2f, 0.2f, 1.0f };

	private float cubeSpecular[] = { 0.5f, 0.5f, 0.5f, 1.0f };
	private float cubeDiffuse[] = { 0.5f, 0.5f, 0.5f, 1.0f };
	private float cubeAmbient[] = { 0.2f, 0.2f, 0.2f, 1.0f };

	private float cubeShiness = 5.0f;

	private int counter = 0;

	private int prevMouseX;
	private float prevMouseY;

	double[] scale = new double[2];
	double mouseX;
	double mouseY;
	Point2D.Double mousePos = new Point2D.Double();

	/**
	 * modelview is refreshed by display after rotation is applied and projection by reshape; getID
	 * projects vertices with both.
	 */
	double modelview[] = new double[16];
	double[] projection = { 5.0, 0.0, 0.0, 0.0, 0.0, 5.0, 0.0, 0.0, 0.0, 0.0,
			-1.2857142686843872f, -1.0, 0.0, 0.0, -11.428571701049805f, 0.0 };

	/**
	 * A viewport with origin (-1,-1) and size 2 makes gluProject return x and y in the same -1..1
	 * range as mousePos instead of pixels.
	 */
	int[] viewport = { -1, -1, 2, 2 };
	/**
	 * Window coordinates of the three projected vertices of the triangle under test, x, y, z at
	 * offsets 0, 3 and 6; includeTRI2 reads them.
	 */
	double[] result = new double[9];

	private int wi = 0; // cavasの横幅
	private int he = 0; // cavasの縦幅

	private float angleX = 0.0f;
	private float angleY = 0.0f;

	private float distanceX = 0.0f;
	private float distanceY = 0.0f;
	/**
	 * Alt-drag zoom offset, clamped to -550..330 and applied as vp/50 along z in display.
	 */
	public float vp = 0.0f;

	/**
	 * Y of the last mouse press; Alt-drag adds currentscale minus the previous y to vp on each
	 * event.
	 */
	public float currentscale;

	private FPSAnimator anim;

	float mx, my;

	JButton L_L, CL;
	JLabel label1;
	JSlider slider_b, slider_e;
	JList lst;
	JTextArea area1;
	/**
	 * ID is the 1-based number of the last clicked triangle; Initial is 1 while the mesh is shown
	 * in uniform grey and 0 while a data set is mapped.
	 */
	int ID;
	int Initial;
	/**
	 * Saved positions of slider_b and slider_e per list entry (d1 to d5) and for grey mode (d0),
	 * all in 0..1000; stateChanged stores into them and valueChanged and the clear button restore
	 * them.
	 */
	int d1s_b=1000,d1s_e=0,d2s_b=608,d2s_e=70,d3s_b=796,d3s_e=636,d4s_b=935,d4s_e=908,d5s_b=791,d5s_e=648,d0s_b=700,d0s_e=0;
	/**
	 * Grey level factor: slider_b divided by 100 gives 0..10, a Ctrl-drag clamps it to 0.01..3.99;
	 * it starts at 7.0 from d0s_b.
	 */
	float color_scale=d0s_b/100f;
	/**
	 * L is the selected list index, -1 when nothing is selected.
	 */
	int L,L1;
	/**
	 * HSV parameters for toRGB: hue runs from begin (240) at the lower colour bound towards end
	 * (0) at the upper bound.
	 */
	float saturation = 1.0f, value = 1.0f;
	float begin = 240f, end = 0f, hue;
	/**
	 * Upper and lower colour bounds as thousandths of the data span; both follow the sliders while
	 * a data set is shown.
	 */
	int MAXrange=1000;
	int minrange=0;

	/**
	 * Lays out the GL panel, slider_b (upper bound and grey level), slider_e (lower bound), the
	 * data list beside a read-only text area for clicked values, and the grid and clear buttons.
	 */
	public void init() {
		System.out.println("アプレットのinit開始");

		// 各パネルの推奨サイズを指定する
		panel.setPreferredSize(new Dimension(650, 500));
		panel2.setPreferredSize(new Dimension(415, 20));
		panel3.setPreferredSize(new Dimension(415, 20));
		panel4.setPreferredSize(new Dimension(626, 125));
		panel5.setPreferredSize(new Dimension(310, 25));

		//OpenGL系
		panel.addGLEventListener(this); //GLeventListenerにthisのイベントを入れる
		// The mouse and key listeners are on the applet, not on the GL panel; mouseClicked
		// requests focus so key presses reach keyPressed.
		addMouseMotionListener(this);
		addMouseListener(this);
		addKeyListener(this);

		// The animator calls display about 60 times a second, so state changed by listeners shows
		// on the next frame without an explicit repaint.
		anim = new FPSAnimator(panel, 60, false);		//再描画（各フレームの描画）の間隔を受け取る
		anim.start();									//GLJPanelに描画の開始を要求		
		

		Container contentPane = getContentPane();		//内容ペインの取得
		contentPane.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));		//フローレイアウト
		contentPane.add(panel);			//内容ペインにGLJPanelコンポーネントを追加する
		
		
		panel.setLayout(new GridLayout(1, 1));		//1×1のグリッドレイアウト
		contentPane.add(panel2);
		panel2.setLayout(new GridLayout(1, 1));
		
		//JSliderコンポーネント生成(0～1000の範囲）スライダーバー
		slider_b = new JSlider(0, 1000);
		slider_b.setValue(d0s_b);
		slider_b.setBackground(Color.white);	//背景色変更
		slider_b.setOpaque(true);				//不透明
		slider_b.addChangeListener(this);		//ChangeListenerを追加する
		panel2.add(slider_b);
		
		contentPane.add(panel3);
		panel3.setLayout(new GridLayout(1, 1));
		
		//JSliderコンポーネント生成(0～1000の範囲）スライダーバー
		slider_e = new JSlider(0, 1000);
		slider_e.setValue(d0s_e);
		slider_e.setBackground(Color.white);	//背景色変更
		slider_e.setOpaque(true);				//不透明
		slider_e.addChangeListener(this);		//ChangeListenerを追加する
		panel3.add(slider_e);

		contentPane.add(panel4);
		panel4.setLayout(new GridLayout(1, 2));
		//JListコンポーネント生成 Datas項目　縦並び
		//要素をオブジェクトで構成
		
		String[] data = { "Gravitational potential", "Surface slope",
				"AMICA brightness", "NIRS albedo", "Degree of space weathering" };
				
		//Listコンポーネント生成
		lst = new JList(data);
		lst.addListSelectionListener(this);		//ListSelectionListenerを追加する
		panel4.add(lst);
		
		area1 = new JTextArea();
		area1.setEditable(false);
		area1.setForeground(Color.black);
		area1.setBackground(Color.white);
		area1.setOpaque(true);
		area1.setFont(new Font("SANS_SERIF", Font.BOLD, 12));
		area1.setText("PolygonID :" + "\n" + "Gravitational Potential : "
				+ "\n" + "Surface slope :" + "\n" + "AMICA brightness :" + "\n"
				+ "NIRS albedo :" + "\n" +"Degree of space weathering :");
		panel4.add(area1);

		contentPane.add(panel5);
		panel5.setLayout(new GridLayout(1, 2));
		L_L = new JButton("Lat-Long Grid");
		L_L.setBackground(Color.white);
		L_L.setOpaque(true);
		L_L.addActionListener(this);
		panel5.add(L_L);

		CL = new JButton("Clear Mapping Data");
		CL.addActionListener(this);
		CL.setBackground(Color.white);
		CL.setOpaque(true);

		panel5.add(CL);

		setSize(650, 690);
	}

	/**
	 * Runs once the GL context exists; the order matters because compile reads vertices, index,
	 * normals and M_RGB_0, so all of them must be filled before it.
	 */
	public void init(GLAutoDrawable gla) {
		System.out.println("JOGLのinit開始");

		//OpenGL関連
		gll = new GLU();
		gl = gla.getGL().getGL2();
		// With colour material on, the per-vertex colours from the colour buffer drive the lit
		// surface colour.
		gl.glEnable(gl.GL_LIGHTING);
		gl.glEnable(gl.GL_COLOR_MATERIAL);
		gl.glEnable(gl.GL_LIGHT0);
		
		//地形データ読み込み
		URL this_url = null;
		try {
			this_url = this.getClass().getClassLoader().getResource(
					"itokawa_f0049152");
			InputStream is = this_url.openStream();
			Scanner scan = new Scanner(is);
			// Mesh file layout: a vertex count, then per vertex an ignored number and x y z; then
			// a triangle count, then per triangle an ignored number and three 1-based vertex
			// numbers. On failure the error is printed and loading carries on.
			totalvertex = scan.nextInt();
			vertices = new float[totalvertex][3];
			for (int i = 0; i < totalvertex; i++) {
				scan.nextInt();
				vertices[i][0] = scan.nextFloat();
				vertices[i][1] = scan.nextFloat();
				vertices[i][2] = scan.nextFloat();
			}
			totalindex = scan.nextInt();
			index = new int[totalindex][3];
			for (int i = 0; i < totalindex; i++) {
				scan.nextInt();
				index[i][0] = scan.nextInt();
				index[i][1] = scan.nextInt();
				index[i][2] = scan.nextInt();
			}
			scan.close();
		} catch (Exception e) {
			System.out.println(e);
			System.out.println("ガバ2");
		}

	
		//経緯線データ読み込み
		try {
			this_url = this.getClass().getClassLoader().getResource(
					"Lat_Lon_W.txt");
			InputStream is = this_url.openStream();
			Scanner scan_LatLon_W = new Scanner(is);
			// Same layout as the vertex part of the mesh file: a count, then an ignored number and
			// x y z per point.
			total_latlon_W = scan_LatLon_W.nextInt();
			latlon_line_W = new float[total_latlon_W][3];
			for (int i = 0; i < total_latlon_W; i++) {
				scan_LatLon_W.nextInt();
				latlon_line_W[i][0] = scan_LatLon_W.nextFloat();
				latlon_line_W[i][1] = scan_LatLon_W.nextFloat();
				latlon_line_W[i][2] = scan_LatLon_W.nextFloat();
			}
			scan_LatLon_W.close();
		} catch (Exception e) {
			System.out.println(e);
			System.out.println("ガバ2");
		}
		
		try {
			this_url = this.getClass().getClassLoader().getResource(
					"Lat_Lon_R.txt");
			InputStream is = this_url.openStream();
			Scanner scan_LatLon_R = new Scanner(is);
			total_latlon_R = scan_LatLon_R.nextInt();
			latlon_line_R = new float[total_latlon_R][3];
			for (int i = 0; i < total_latlon_R; i++) {
				scan_LatLon_R.nextInt();
				latlon_line_R[i][0] = scan_LatLon_R.nextFloat();
				latlon_line_R[i][1] = scan_LatLon_R.nextFloat();
				latlon_line_R[i][2] = scan_LatLon_R.nextFloat();
			}
			scan_LatLon_R.close();
		} catch (Exception e) {
			System.out.println(e);
			System.out.println("ガバ3");
		}

	
		//色分け読み込み
		mapping_0 =this.getClass().getClassLoader().getResource("itokawa_Gpotential20110111.dat");
		M_C_1 = color_input(mapping_0);
		mapping_0 =this.getClass().getClassLoader().getResource("itokawa_slope20110111.dat");
		M_C_2 = color_input(mapping_0);
		mapping_0 =this.getClass().getClassLoader().getResource("amica_brightness.txt");
		M_C_3 =color_input(mapping_0);
		mapping_0 =this.getClass().getClassLoader().getResource("NIRS_ch30_11_1_13.txt");
		M_C_4= color_input(mapping_0);
		mapping_0 =this.getClass().getClassLoader().getResource("itokawa_sw.dat");
		M_C_5= color_input(mapping_0);
				
		// Start in grey mode; the colour buffer built by compile takes its first contents from
		// M_RGB_0.
		Initial=1;
		InitialColor();
		
		//法線ベクトルの値
		normals = new float[totalindex][3];
		normalIndex = new int[totalindex * 3];
		System.out.println(normals);
		// One flat normal per triangle: the cross product of edges p0->p1 and p0->p2, so its
		// direction follows the winding of the three vertex numbers.
		for (int i = 0; i < totalindex; i++) {

			// ある1つの面の3つの頂点に対して(面の頂点からとってくる場合)（各面を構成する3つの頂点の座標と色）
			Point3f p0 = new Point3f(vertices[index[i][0] - 1][0],
					vertices[index[i][0] - 1][1], vertices[index[i][0] - 1][2]);
			Point3f p1 = new Point3f(vertices[index[i][1] - 1][0],
					vertices[index[i][1] - 1][1], vertices[index[i][1] - 1][2]);
			Point3f p2 = new Point3f(vertices[index[i][2] - 1][0],
					vertices[index[i][2] - 1][1], vertices[index[i][2] - 1][2]);

			// 3つの頂点から2つのベクトルを出して外積
			Vector3f v1 = new Vector3f(p1.x - p0.x, p1.y - p0.y, p1.z - p0.z);
			Vector3f v2 = new Vector3f(p2.x - p0.x, p2.y - p0.y, p2.z - p0.z);
			Vector3f normal = new Vector3f();

			normal.cross(v1, v2); // 上の2つのベクトルの外積ベクトルをnormalに保存
			normal.normalize(); // 法線ベクトルを正規化

			// This only sets the current GL normal; the drawn normals come from the normals array
			// through the normal buffer.
			gl.glNormal3f(normal.x, normal.y, normal.z);

			normals[i][0] = normal.x;
			normals[i][1] = normal.y;
			normals[i][2] = normal.z;

			// normalIndex repeats the triangle number three times so createNormalBuffer gives all
			// three vertices of a triangle the same normal; for triangle 2, entries 6, 7 and 8 are
			// all 2.
			normalIndex[i * 3] = i;
			normalIndex[i * 3 + 1] = i;
			normalIndex[i * 3 + 2] = i;

		}
		
		//VBO関連
		
		compile(gl);

		System.out.println("VBO関連initの初期化終了");
	}

	public void reshape(GLAutoDrawable drawable, int x, int y, int width,
			int height) {
		
		wi = width; // viewPortサイズ
		he = height;
		System.out.println(wi + " " + he);
		// The frustum half-width is aspect/10 against a half-height of 0.1, so a 650x500 panel
		// spans x from -0.13 to 0.13; near 3 and far 30 bracket the model that display places at z
		// -10.
		float aspect = (float) width / height;
		// 透視投影法の視体積を指定

		gl.glViewport(0, 0, width, height);// ビューポートの設定(width, height)
		gl.glMatrixMode(gl.GL_PROJECTION); // 行列モードを射影行列に切り替え
		gl.glLoadIdentity(); // 行列に単位行列を代入
		gl.glFrustum(-aspect / 10.0f, aspect / 10.0f, -0.1f, 0.1f, 3.0, 30.0); // 射影空間を指定
		//透視変換行列で（左、右、下、上、近い、遠い）のパラメーター値を元に生成して、これは乗算される。
		gl.glGetDoublev(gl.GL_PROJECTION_MATRIX, projection, 0); // 現在の射影マトリックス取得
		gl.glMatrixMode(gl.GL_MODELVIEW); // 行列モードをモデルビューに切り替え
		gl.glLoadIdentity(); // 行列に単位行列を代入
		gl.glTranslatef(0.0f, 0.0f, -10.0f); // z軸方向に-10移動
		gl.glClearColor(0, 0, 0, 0);    // バッファをクリアする色を指定

		gl.glGetDoublev(gl.GL_MODELVIEW_MATRIX, modelview, 0);
		//modelviewを定義するために、現在のmodelviewのマトリックスを取得

	}

	public void display(GLAutoDrawable drawable) {
		glaa = drawable;
		gl.glClear(gl.GL_COLOR_BUFFER_BIT | gl.GL_DEPTH_BUFFER_BIT); // バッファのクリア
		gl.glEnable(gl.GL_DEPTH_TEST); //デプス深度テストの有効
		// Culling drops faces whose vertices appear clockwise on screen, given the default
		// counter-clockwise front face.
		gl.glEnable(gl.GL_CULL_FACE);
		gl.glLoadIdentity(); // 単位行列に変更

		// cameraZ starts at 10, so the model sits 10 units in front of the eye, inside the 3..30
		// depth range set in reshape.
		gl.glTranslatef(-cameraX, 0.0f, -cameraZ);

		//照明　指定　位置
		gl.glLightfv(gl.GL_LIGHT0, gl.GL_POSITION, lightPosition, 0);
		gl.glLightfv(gl.GL_LIGHT0, gl.GL_SPECULAR, lightSpecular, 0);
		gl.glLightfv(gl.GL_LIGHT0, gl.GL_DIFFUSE, lightDiffuse, 0);
		gl.glLightfv(gl.GL_LIGHT0, gl.GL_AMBIENT, lightAmbient, 0);

		gl.glPushMatrix(); // 行列の退避
		// Zoom: vp in -550..330 moves the model by -11 to 6.6 along z.
		gl.glTranslatef(0f, 0f, vp / 50f);    // z軸方向
		gl.glPushMatrix(); // 行列の退避
		// Pan: Shift-drag already divides pixels by 10, and this divides by 100 more, so 1000
		// pixels move the model one unit.
		gl.glTranslatef(distanceX / 100, distanceY / 100, 0.0f);
		gl.glPushMatrix(); // 行列の退避

		// 回転行列との合成
		gl.glMultMatrixf(Rotate.RMatrix, 0);
		// 変更が加えられたモデルの行列を取得
		gl.glGetDoublev(gl.GL_MODELVIEW_MATRIX, modelview, 0);
		drawCubes();

		gl.glPopMatrix(); // 行列の回復
		gl.glPopMatrix(); // 行列の回復
		gl.glPopMatrix(); // 行列の回復
		gl.glFlush(); // OpenGLのコマンドを強制実行
	}
	/**
	 * Draws the mesh from the three buffers, optionally the grid lines from the tail of the same
	 * buffers, then refreshes the triangle colours in the colour buffer for the next frame.
	 */
	public void drawCubes() {
		//VBO関連
		gl.glMaterialfv(gl.GL_FRONT_AND_BACK, gl.GL_SPECULAR, cubeSpecular, 0);
		gl.glMaterialfv(gl.GL_FRONT_AND_BACK, gl.GL_DIFFUSE, cubeDiffuse, 0);
		gl.glMaterialfv(gl.GL_FRONT_AND_BACK, gl.GL_AMBIENT, cubeAmbient, 0);
		gl.glMaterialf(gl.GL_FRONT_AND_BACK, gl.GL_SHININESS, cubeShiness);

		//モデルの描画
		gl.glEnableClientState(gl.GL_VERTEX_ARRAY); // 頂点バッファを有効
		gl.glEnableClientState(gl.GL_NORMAL_ARRAY); // 法線バッファを有効
		gl.glEnableClientState(gl.GL_COLOR_ARRAY); // カラーバッファを有効

		// Each pointer call takes the buffer bound at that moment, so every bind must come before
		// its pointer call.
		gl.glBindBuffer(GL.GL_ARRAY_BUFFER, vboIdVertex); // バッファをバインド（空
															// ->
															// 頂点バッファ）
		
		gl.glVertexPointer(3, GL.GL_FLOAT, 0, 0); // Setting information of
													// "where to draw vertex
													// coordinate from".
		gl.glBindBuffer(GL.GL_ARRAY_BUFFER, vboIdNormal); // バッファをバインド（空
															// ->
															// 法線バッファ）
		gl.glNormalPointer(GL.GL_FLOAT, 0, 0); // Setting information of
												// "where to
												// draw
												// normal vector from".
		
		gl.glBindBuffer(GL.GL_ARRAY_BUFFER, vboIdcolor); // バッファをバインド（空
															// ->
															// カラーバッファ）
		gl.glColorPointer(4, GL.GL_FLOAT, 0, 0); // Setting information of
													// "where to draw color
													// data from".
		
		gl.glDrawArrays(GL.GL_TRIANGLES, 0, 3 * totalindex); // 三角形を描く

		//緯線
		if (latlon == 1) {
			// Lighting is off while the lines are drawn so they show their buffer colours, white
			// and red, unshaded; it is turned back on afterwards.
			gl.glDisable(gl.GL_LIGHTING);
			gl.glDisable(gl.GL_COLOR_MATERIAL);
			gl.glDisable(gl.GL_LIGHT0);
			// 法線バッファは三角形の分しかないので、線では法線を読まない
			gl.glDisableClientState(gl.GL_NORMAL_ARRAY);

                        gl.glEnable(gl.GL_LINE_SMOOTH);
                        gl.glEnable(gl.GL_BLEND);
                        gl.glBlendFunc(gl.GL_SRC_ALPHA, gl.GL_ONE_MINUS_SRC_ALPHA);
                        gl.glHint(gl.GL_LINE_SMOOTH_HINT, gl.GL_DONT_CARE);
                        gl.glLineWidth(1.5f);

			// Grid points start right after the 3*totalindex triangle vertices in both the vertex
			// and colour buffers, and the W and R points are drawn as one strip.
			gl.glDrawArrays(GL.GL_LINE_STRIP, 3 * totalindex, total_latlon_W
					+ total_latlon_R);
				

			gl.glDisable(gl.GL_LINE_SMOOTH);
			gl.glDisable(gl.GL_BLEND);


			gl.glEnable(gl.GL_LIGHTING);
			gl.glEnable(gl.GL_COLOR_MATERIAL);
			gl.glEnable(gl.GL_LIGHT0);
		}

		
		gl.glDisableClientState(gl.GL_VERTEX_ARRAY); // 頂点バッファを無効
		gl.glDisableClientState(gl.GL_NORMAL_ARRAY); // 法線バッファを無効
		gl.glDisableClientState(gl.GL_COLOR_ARRAY); // カラーバッファを無効

		// The colour buffer is rewritten each frame so a new M_RGB_0 from toRGB or InitialColor
		// appears on the next frame; compile created it with dynamic usage for this.
		gl.glBindBuffer(GL.GL_ARRAY_BUFFER, vboIdcolor); // バッファをバインド（空
															// ->
															// カラーバッファ）
		
		ByteBuffer ptr = gl
				.glMapBuffer(GL.GL_ARRAY_BUFFER, GL2.GL_READ_WRITE); // バッファをロック
		// glMapBuffer returns null when mapping fails; that frame then keeps the old colours.
		if (ptr != null) { // if the pointer is valid(not NULL), then update
							// VBO.
			for (int i = 0; i < totalmapping; i++) { // for each triangle.
				ptr.putFloat(M_RGB_0[i][0]); // write a color to VBO.
				ptr.putFloat(M_RGB_0[i][1]);
				ptr.putFloat(M_RGB_0[i][2]);
				ptr.putFloat(M_RGB_0[i][3]);

				ptr.putFloat(M_RGB_0[i][0]); // write a color to VBO.
				ptr.putFloat(M_RGB_0[i][1]);
				ptr.putFloat(M_RGB_0[i][2]);
				ptr.putFloat(M_RGB_0[i][3]);
				
				ptr.putFloat(M_RGB_0[i][0]); // write a color to VBO.
				ptr.putFloat(M_RGB_0[i][1]);
				ptr.putFloat(M_RGB_0[i][2]);
				ptr.putFloat(M_RGB_0[i][3]);
			}
			
			ptr.limit(ptr.position());
			ptr.position(0);     // read from top of ByteBuffer

			gl.glUnmapBuffer(GL.GL_ARRAY_BUFFER); // バッファをアンロック (and put
													// data into VBO)
			
		}
	}

	public void displayChanged(GLAutoDrawable drawable, boolean modeChanged,
			boolean deviceChanged) {
	}

	public void dispose(GLAutoDrawable drawable) {
	}

	// Generate VBO Ids and load the VBOs with data(vertex array, normal array
	// and color array)
	public void compile(GL gl) {
		// VBOのIDをリセットする
		vboIdVertex = 0;
		vboIdNormal = 0;
		vboIdcolor = 0;
		System.out.println("debug:VBO関係のバッファをリセットします");
		// create VBO ids.
		int[] vboIdBuff = new int[3];
		// Three buffer names are generated at once: 0 for vertices, 1 for normals, 2 for colours;
		// the fields receive them only after all three are filled.
		gl.glGenBuffers(3, vboIdBuff, 0); // Id用のバッファを確保
		// bind VBOs

		gl.glBindBuffer(GL.GL_ARRAY_BUFFER, vboIdBuff[0]); // バッファをバインド（空
															// -> 頂点バッファ）
		vertexBuffer = createVertexBuffer(); // Generate vertex VBO.
		vertexBuffer.flip(); // 書き込みから読み込みにスイッチ
		// upload data to VBO
		gl.glBufferData(GL.GL_ARRAY_BUFFER, vertexBuffer.capacity() * 4,
				vertexBuffer, GL.GL_STATIC_DRAW); // 確保したバッファにデータを登録

		gl.glBindBuffer(GL.GL_ARRAY_BUFFER, vboIdBuff[1]); // バッファをバインド（空
															// -> 法線バッファ）
		normalBuffer = createNormalBuffer(); // Generate normal VBO.
		normalBuffer.flip(); // 書き込みから読み込みにスイッチ
		gl.glBufferData(GL.GL_ARRAY_BUFFER, normalBuffer.capacity() * 4,
				normalBuffer, GL.GL_STATIC_DRAW); // 確保したバッファにデータを登録

		gl.glBindBuffer(GL.GL_ARRAY_BUFFER, vboIdBuff[2]); // バッファをバインド（空
															// ->
															// カラーバッファ）
		colorBuffer = createColorBuffer(); // Generate color VBO.
		colorBuffer.flip(); // 書き込みから読み込みにスイッチ
		// Dynamic usage because drawCubes rewrites this buffer every frame, while vertices and
		// normals stay as uploaded.
		gl.glBufferData(GL.GL_ARRAY_BUFFER, colorBuffer.capacity() * 4,
				colorBuffer, GL.GL_DYNAMIC_DRAW); // 確保したバッファにデータを登録

		vboIdVertex = vboIdBuff[0];
		vboIdNormal = vboIdBuff[1];
		vboIdcolor = vboIdBuff[2];
	}

	// Generate vertex VBO.
	public FloatBuffer createVertexBuffer() { // calculate the number of
												// elements needed
		float[] floatArray = new float[totalindex * 9 + total_latlon_W * 3
				+ total_latlon_R * 3];

		// Unrolls the indexed mesh: triangle i fills floats 9i to 9i+8 with its three vertices in
		// file order.
		for (int i = 0; i < totalindex; i++) {
			floatArray[i * 9] = (vertices[index[i][0] - 1][0]);
			floatArray[i * 9 + 1] = (vertices[index[i][0] - 1][1]);
			floatArray[i * 9 + 2] = (vertices[index[i][0] - 1][2]);
			floatArray[i * 9 + 3] = (vertices[index[i][1] - 1][0]);
			floatArray[i * 9 + 4] = (vertices[index[i][1] - 1][1]);
			floatArray[i * 9 + 5] = (vertices[index[i][1] - 1][2]);
			floatArray[i * 9 + 6] = (vertices[index[i][2] - 1][0]);
			floatArray[i * 9 + 7] = (vertices[index[i][2] - 1][1]);
			floatArray[i * 9 + 8] = (vertices[index[i][2] - 1][2]);
		}
		
		// 面の頂点の後に経緯線の頂点を続けて格納
		for (int i = 0; i < total_latlon_W; i++) {

			// (totalindex - 1) * 9 + 8 + 1 equals totalindex * 9, the first slot after the
			// triangles; with 2 triangles W point i starts at float 18 + 3i.
			floatArray[(totalindex - 1) * 9 + 8 + 1 + i * 3] = latlon_line_W[i][0];
			floatArray[(totalindex - 1) * 9 + 8 + 1 + i * 3 + 1] = latlon_line_W[i][1];
			floatArray[(totalindex - 1) * 9 + 8 + 1 + i * 3 + 2] = latlon_line_W[i][2];
		}
		for (int i = 0; i < total_latlon_R; i++) {

			// The added term equals total_latlon_W * 3, so R points follow the W points; with 2
			// triangles and 4 W points, R point 0 starts at float 30.
			floatArray[(totalindex - 1) * 9 + 8 + 1 + ((total_latlon_W - 1)
					* 3 + 2 + 1)
					+ i * 3] = latlon_line_R[i][0];
			floatArray[(totalindex - 1) * 9 + 8 + 1 + ((total_latlon_W - 1)
					* 3 + 2 + 1)
					+ i * 3 + 1] = latlon_line_R[i][1];
			floatArray[(totalindex - 1) * 9 + 8 + 1 + ((total_latlon_W - 1)
					* 3 + 2 + 1)
					+ i * 3 + 2] = latlon_line_R[i][2];
		}
		FloatBuffer fBuff = FloatBuffer.wrap(floatArray); // 各面を構成する3つの頂点ごとにその座標値を記述する
		System.out.println("debug:頂点バッファを構築しました");
		return fBuff;
	}

	/**
	 * Expands normals through normalIndex into 3 floats per vertex, 9 per triangle, matching the
	 * first 3*totalindex vertices; grid points get no normals, which is why drawCubes turns the
	 * normal array off for them.
	 */
	public FloatBuffer createNormalBuffer() {
		float[] floatArray = new float[normalIndex.length * 3];
		for (int i = 0; i < normalIndex.length; i++) {
			floatArray[i * 3] = normals[normalIndex[i]][0];
			floatArray[i * 3 + 1] = normals[normalIndex[i]][1];
			floatArray[i * 3 + 2] = normals[normalIndex[i]][2];
		}
		FloatBuffer fBuff = FloatBuffer.wrap(floatArray);
		System.out.println("debug:法線バッファを構築しました ");
		return fBuff;
	}

	/**
	 * Same layout as the vertex buffer: 12 floats, three RGBA copies, per data row, then 4 per W
	 * point in white and 4 per R point in red; rows line up with triangles only when totalmapping
	 * equals totalindex.
	 */
	public FloatBuffer createColorBuffer() {
		float[] floatArray = new float[totalmapping * 12 + total_latlon_W * 4
				+ total_latlon_R * 4];
		for (int i = 0; i < totalmapping; i++) {
			floatArray[i * 12] = M_RGB_0[i][0];
			floatArray[i * 12 + 1] = M_RGB_0[i][1];
			floatArray[i * 12 + 2] = M_RGB_0[i][2];
			floatArray[i * 12 + 3] = M_RGB_0[i][3];
			floatArray[i * 12 + 4] = M_RGB_0[i][0];
			floatArray[i * 12 + 5] = M_RGB_0[i][1];
			floatArray[i * 12 + 6] = M_RGB_0[i][2];
			floatArray[i * 12 + 7] = M_RGB_0[i][3];
			floatArray[i * 12 + 8] = M_RGB_0[i][0];
			floatArray[i * 12 + 9] = M_RGB_0[i][1];
			floatArray[i * 12 + 10] = M_RGB_0[i][2];
			floatArray[i * 12 + 11] = M_RGB_0[i][3];
		}

		// 面の色の後に経緯線の色（W: 白, R: 赤）を続けて格納
		
		for (int i = 0; i < total_latlon_W; i++) {

			// (totalmapping - 1) * 12 + 11 + 1 equals totalmapping * 12, and the added term in the
			// R loop equals total_latlon_W * 4.
			floatArray[(totalmapping - 1) * 12 + 11 + 1 + i * 4] = 1;
			floatArray[(totalmapping - 1) * 12 + 11 + 1 + i * 4 + 1] = 1;
			floatArray[(totalmapping - 1) * 12 + 11 + 1 + i * 4 + 2] = 1;
			floatArray[(totalmapping - 1) * 12 + 11 + 1 + i * 4 + 3] = 1;
		}
		for (int i = 0; i < total_latlon_R; i++) {

			floatArray[(totalmapping - 1) * 12 + 11 + 1
					+ ((total_latlon_W - 1) * 4 + 3 + 1) + i * 4] = 1;
			floatArray[(totalmapping - 1) * 12 + 11 + 1
					+ ((total_latlon_W - 1) * 4 + 3 + 1) + i * 4 + 1] = 0;
			floatArray[(totalmapping - 1) * 12 + 11 + 1
					+ ((total_latlon_W - 1) * 4 + 3 + 1) + i * 4 + 2] = 0;
			floatArray[(totalmapping - 1) * 12 + 11 + 1
					+ ((total_latlon_W - 1) * 4 + 3 + 1) + i * 4 + 3] = 1;
		}
		FloatBuffer fBuff = FloatBuffer.wrap(floatArray);
		System.out.println("debug:テクスチャ座標バッファを構築しました ");
		return fBuff;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// cameraAngle is only set at its declaration, so the step vector is (0, -0.5): key 8
		// lowers cameraZ by 0.5 and moves the view closer, key 2 raises it by 0.5.
		float cameraVectorX = -CAMERASPEED
				* (float) Math.sin(cameraAngle / 180.0f * Math.PI);
		float cameraVectorZ = -CAMERASPEED
				* (float) Math.cos(cameraAngle / 180.0f * Math.PI);
		char c = e.getKeyChar();

		if (e.getKeyChar() == '2') {
			cameraX -= cameraVectorX;
			cameraZ -= cameraVectorZ;
		}
		// Keys 4, 5, 6 and 1 load data sets 1 to 4 into the colouring without changing Initial,
		// the list selection or the sliders; keys 4 and 5 also turn the grid on and off.
		if (e.getKeyChar() == '4') {

			latlon = 1;
			data_change(M_C_1);
			System.out.println("ファイル切り替え");
		}
		if (e.getKeyChar() == '5') {
			latlon = 0;
			data_change(M_C_2);
			System.out.println("ファイル切り替え２");
		}
		if (e.getKeyChar() == '6') {
			data_change(M_C_3);
			System.out.println("ファイル切り替え３");
		}
		if (e.getKeyChar() == '1') {

			data_change(M_C_4);
			System.out.println("ファイル切り替え０");
		}
		// Key 0 returns to grey colouring and leaves Initial as it is.
		if (e.getKeyChar() == '0') {
			InitialColor();
			System.out.println("マッピング無し");
		}
		if (e.getKeyChar() == '8') {
			cameraX += cameraVectorX;
			cameraZ += cameraVectorZ;
			
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {

	}

	@Override
	public void keyReleased(KeyEvent arg0) {
		
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// scale is the distance from the press point to the previous event, not the step since
		// then: press at y 100, then events at 110 and 120 add 0 and then -10 to vp.
		float scale = currentscale - prevMouseY;
		int x = e.getX();
		int y = e.getY();

		if (e.isAltDown()) {
			vp += scale;
			if (vp <= -550) {
				vp = -550;
			} else if (vp >= 330) {
				vp = 330;
			}
			System.out.println(vp);
		} else if (e.isShiftDown()) {
			// Shift-drag pans; y is negated because screen y grows downward while model y grows
			// upward.
			float diffX = (x - prevMouseX) / 10.0f;
			float diffY = (prevMouseY - y) / 10;
			distanceX += diffX;
			distanceY += diffY;
		} else if (e.isControlDown()) {
			// Ctrl-drag changes the grey factor: dragging up 200 pixels raises color_scale by 1,
			// clamped to 0.01..3.99; in mapping mode toRGB recolours instead of the grey fill.
			float diffY = (prevMouseY - y) / 200;
			color_scale += diffY;
			if (color_scale <= 0.01) {
				color_scale = 0.01f;
			} else if (color_scale >= 3.99) {
				color_scale = 3.99f;
			}
			System.out
			.println(color_scale);
			// マッピング無しなら新しい color_scale で灰色を塗り直す
			if (Initial == 1) {
				InitialColor();
			} else {
				toRGB();
			}

		} else {
			// if rotate
			float dy = x - prevMouseX;
			float dx = y - prevMouseY;
			Rotate.axis[0] = dx;
			Rotate.axis[1] = dy;
			Rotate.CreateRM();
		}
		// Stored so the next drag event measures from this one.
		prevMouseX = x;
		prevMouseY = y;

	}

	@Override
	public void mouseMoved(MouseEvent arg0) {
		
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		requestFocus();
		
		// Converts pixels to -1..1 with y up: on a 650x500 panel a click at (650, 0) gives (1, 1)
		// and one at (325, 250) gives (0, 0), the same space gluProject returns with the viewport
		// field.
		mouseX = e.getX() - wi / 2.0;
		mouseY = (-1.0 * e.getY()) + he / 2.0;
		
		scale[0] = mouseX / (wi / 2.0);
		scale[1] = mouseY / (he / 2.0);
		
		mousePos = new Point2D.Double(scale[0], scale[1]);

		// getID returns -1 on a miss. Then no facet is read and the text area stays as it was.
		Integer polygonID = getID();
		if (polygonID < 0) return;
		int id_no=polygonID;
		// Triangles are reported 1-based, like the vertex numbers in the mesh file.
		int ID_NO=id_no+1;
		ID=ID_NO;
		System.out.println("MousePosition" + mousePos);
		System.out.println("MatchedPolygon:  " + ID_NO);
		System.out.println("Current Color " + M_C_0[id_no]);
		
		// The five data arrays are indexed by the 0-based triangle, so each needs an entry for
		// every triangle that can be clicked.
		System.out.println(": " + M_C_1[id_no] + " ");
		System.out.println(": " + M_C_2[id_no] + " ");
		System.out.println(": " + M_C_3[id_no] + " ");
		System.out.println(": " + M_C_4[id_no] + " ");

		area1.setText("PolygonID :　" + ID + "\n" + "Gravitational potential :"
				+ "　" + M_C_1[id_no] + " km^2/s^2" + "\n" + "Surface slope :"
				+ "　" + M_C_2[id_no] + "°" + "\n" + "AMICA brightness :"
				+ "　" + M_C_3[id_no] + "\n" + "NIRS albedo :" + "　"
				+ M_C_4[id_no] + "\n" + "Degree of space weathering :" + "　"
				+ M_C_5[id_no]);
	}

	int indexP;
	int count;

	/**
	 * Projects every triangle, tests the click against it, and among hits returns the one with the
	 * smallest mean window depth, or -1 when no triangle contains the point.
	 */
	public Integer getID() {
		int pid = -1;

		// a and b collect the triangle index and mean depth of each hit; count says how many are
		// filled.
		int a[] = new int[100];
		double b[] = new double[100];
		// トライアンゲルインデックスidxの一時バッファの生成
		count = 0;
		for (indexP = 0; indexP < totalindex; indexP++) {
			gll.gluProject(
					vertices[index[indexP][0] - 1][0],
					vertices[index[indexP][0] - 1][1],
					vertices[index[indexP][0] - 1][2],
					modelview, 0, projection, 0, viewport, 0, result, 0);
			
			gll.gluProject(
					vertices[index[indexP][1] - 1][0],
					vertices[index[indexP][1] - 1][1],
					vertices[index[indexP][1] - 1][2],
					modelview, 0, projection, 0, viewport, 0, result, 3);
			
			gll.gluProject(
					vertices[index[indexP][2] - 1][0],
					vertices[index[indexP][2] - 1][1],
					vertices[index[indexP][2] - 1][2],
					modelview, 0, projection, 0, viewport, 0, result, 6);
			
			
			if (this.includeTRI2(mousePos)) {
				a[count] = indexP;
				// Window z is depth mapped to 0..1, so the mean of the three vertex depths ranks
				// hits from near to far.
				b[count] = (result[2] + result[5] + result[8]) / 3.0;
				
				count++;
			}
		}
		
		System.out.println("Number of Matched Polygon: " + count);
		if (count != 0) {
			int[] matchedlist = new int[count];
			double[] depth = new double[count];
			for (int c = 0; c < count; c++) {
				matchedlist[c] = a[c];
				depth[c] = b[c];
			}
			// Starting at 1.0, the far-plane depth, any hit in front of it replaces the default;
			// if every hit has depth 1 or more, the first hit is kept.
			double min = 1.0; // 一番近いものを選択
			int pidindex = 0;
			for (int d = 0; d < count; d++) {
				if (min > depth[d]) {
					min = depth[d];
					pidindex = d;
				}
			}
			pid = matchedlist[pidindex];
			
			return pid;
		} else {
			return -1;
		}
	}
	
	/**
	 * Counts the click as inside the projected triangle when the segment from the triangle's
	 * centroid to the click crosses none of its three edges; the centroid lies inside, so crossing
	 * an edge means the click is outside. gluProject must have filled result first.
	 */
	public boolean includeTRI2(Point2D.Double mp) {

		Point2D.Double midle = new Point2D.Double((result[0] + result[3] + result[6]) / 3,
				(result[1] + result[4] + result[7]) / 3);
		Point2D.Double[] twoPoints = new Point2D.Double[3];
		twoPoints[0] = new Point2D.Double(result[0], result[1]);
		twoPoints[1] = new Point2D.Double(result[3], result[4]);
		twoPoints[2] = new Point2D.Double(result[6], result[7]);
		if (intersectionEX(twoPoints[0], twoPoints[1], midle, mp)) {
			return false;
		}
		if (intersectionEX(twoPoints[0], twoPoints[2], midle, mp)) {
			return false;
		}
		if (intersectionEX(twoPoints[1], twoPoints[2], midle, mp)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns true when segments p1-p2 and p3-p4 cross or touch; each test multiplies the signed
	 * sides of one segment's endpoints against the other's line, and a positive product means both
	 * lie on one side. Example: p1 (0,0), p2 (2,0), p3 (1,-1), p4 (1,1) gives products -4 and -4,
	 * so it returns true.
	 */
	public boolean intersectionEX(Point2D.Double p1, Point2D.Double p2, Point2D.Double p3, Point2D.Double p4) {

		//check P1 P2 straight
		if (((p1.x - p2.x) * (p3.y - p1.y) + (p1.y - p2.y) * (p1.x - p3.x))
				* ((p1.x - p2.x) * (p4.y - p1.y) + (p1.y - p2.y) * (p1.x - p4.x)) > 0.0) {
			return false;
		}

		//check P3 P4 straight
		if (((p3.x - p4.x) * (p1.y - p3.y) + (p3.y - p4.y) * (p3.x - p1.x))
				* ((p3.x - p4.x) * (p2.y - p3.y) + (p3.y - p4.y) * (p3.x - p2.x)) > 0.0) {
			return false;
		}
		return true;
	}

	@Override
	public void mousePressed(MouseEvent e) {
	
		// Marks the start of a drag: rotation, pan and colour moves measure from here, and
		// currentscale keeps the press y for the Alt zoom.
		prevMouseX = e.getX();
		prevMouseY = e.getY();
		currentscale = prevMouseY;		//スケールの係数
	}

	@Override
	public void mouseReleased(MouseEvent arg0) {
		
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {
		
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
		
	}
	/**
	 * File layout: a row count, then per row an integer for M_C_NO and a float value. Sets
	 * totalmapping, M_C_NO and M_C_0 to this file and recolours before returning the values. Only
	 * IOException is caught, yielding a one-element array; Scanner parse errors reach the caller.
	 */
	public float[] color_input(URL mapping_0) {
		try {
			InputStream color_in = mapping_0.openStream();
			Scanner scan_c = new Scanner(color_in);
			totalmapping = scan_c.nextInt();
			float[] M_C = new float[totalmapping];
			M_C_0 = new float[totalmapping];
			//色分けのデータの格納（レベルカラー）
			M_C_NO = new int[totalmapping];
			//格子点の値を格納　最初
			for (int i = 0; i < totalmapping; i++) {
                                M_C_NO[i] = scan_c.nextInt();
				M_C[i] = scan_c.nextFloat();
				M_C_0[i] = M_C[i];
			}

			scan_c.close();

			toRGB();

			return M_C;
		} catch (IOException e) {
			e.printStackTrace();
			float[] M_C = new float[1];
			return M_C;
		}

	}
	/**
	 * Rebuilds M_RGB_0 from M_C_0 using the current MAXrange and minrange. It fills a new array
	 * and swaps it in when done, so any earlier colour rows are discarded.
	 */
	public void toRGB() {

		float MR, mR, r = 0.0f, g = 0.0f, b = 0.0f, number, hz;
		int step=1000;

		float[][] M_RGB_0 = new float[totalmapping][4];

		for (int i = 0; i < totalmapping; i++) {

			// The slider bounds mapped into the data span: with min_m 0, MAX_m 10, MAXrange 700
			// and minrange 0, MR is 7 and mR is 0.
			MR = min_m + (MAX_m - min_m) *(MAXrange/1000f);
			mR = min_m + (MAX_m - min_m) *(minrange/1000f);
			// An exact 0 is grey before any range test, so a zero inside the range is never
			// hue-coloured.
			if(M_C_0[i]==0.0f){
				M_RGB_0[i][0] = 0.7f;
				M_RGB_0[i][1] = 0.7f;
				M_RGB_0[i][2] = 0.7f;
				M_RGB_0[i][3] = 1.0f;}

			else if(MR<M_C_0[i]) {
				M_RGB_0[i][0] = 1.0f;M_RGB_0[i][1] = 0.0f;
				M_RGB_0[i][2] = 0.0f;M_RGB_0[i][3] = 1.0f;
				}

			else if(mR>M_C_0[i]) {
				M_RGB_0[i][0] = 0.0f;M_RGB_0[i][1] = 0.0f;
				M_RGB_0[i][2] = 1.0f;M_RGB_0[i][3] = 1.0f;
				}

			else{
                            
            				
                                   // Scales the value to 0..999 steps and maps it to a hue from
                                   // 240 at mR towards 0 at MR: value 3.5 with the bounds above
                                   // gives number 499.5 and hue 120.12, region 2, and colour (0,
                                   // 1, 0.002), green.
                                   number = (step-1)*((M_C_0[i]-mR)/(MR-mR));

                                    number=number%step;

                                    hz = ((end- begin)/ (step) * number + begin);

                                    hue=hz;

                                    float max,min,up,down;
                                    int region;

                                    // Wraps hue into the 0..360 circle before the sector is
                                    // chosen.
                                    while(hue>360f||hue<0){

                                    if(hue>=360)hue=hue-(360);
                                    else if(hue<0)hue=hue+360;
                                    }

                                    if( saturation > 1f) saturation = 1f;
                                    else if( saturation < 0f) saturation = 0f;

                                    if( value > 1f) value = 1f;
                                    else if( value < 0f) value = 0f;

                                    // max and min are truncated to whole numbers, so with value 1
                                    // and saturation 1 they are 1 and 0 and up and down ramp
                                    // between them.
                                    max = (int)value;

                                    if(saturation == 0f) {r = max; g = max; b = max; }

                                   else{

                                    // Each 60-degree sector of the hue circle orders max, up, down
                                    // and min differently across red, green and blue.
                                    region = (int)(hue / 60f);

                                    float temp = (hue / 60f) - region;
                                    min =(int)(max * (1f - saturation));
                                    up = min + temp	* max * saturation;
                                    down = max - temp * max * saturation;


                                //RGB色空間座標の座標値
                                    switch (region) {

                                    case 0:
                                    M_RGB_0[i][0] = max;M_RGB_0[i][1] = up;
                                    M_RGB_0[i][2] = min;M_RGB_0[i][3] = 1.0f;

                                    break;

                                    case 1:
                                    M_RGB_0[i][0] = down;M_RGB_0[i][1] = max;
                                    M_RGB_0[i][2] = min;M_RGB_0[i][3] = 1.0f;

                                    break;

                                    case 2:
                                    M_RGB_0[i][0] = min;M_RGB_0[i][1] = max;
                                    M_RGB_0[i][2] = up;M_RGB_0[i][3] = 1.0f;

                                    break;

                                    case 3:
                                    M_RGB_0[i][0] = min;
                                    M_RGB_0[i][1] = down;
                                    M_RGB_0[i][2] = max;
                                    M_RGB_0[i][3] = 1.0f;

                                    break;

                                    case 4:
                                    M_RGB_0[i][0] = up;M_RGB_0[i][1] = min;
                                    M_RGB_0[i][2] = max;M_RGB_0[i][3] = 1.0f;

                                    break;

                                    case 5:
                                    M_RGB_0[i][0] = max;M_RGB_0[i][1] = min;
                                    M_RGB_0[i][2] = down;M_RGB_0[i][3] = 1.0f;

                                    break;
                                   }
                                 }

				}}
		this.M_RGB_0 = M_RGB_0;

	}

	/**
	 * Copies a data set into M_C_0, finds its span and recolours; it reads totalmapping entries,
	 * so the array must be at least that long.
	 */
	public void data_change(float[] M_C_Data) {

		//Reset the max and min value which was in the previous data
		MAX_m = -Float.MAX_VALUE;
		min_m = Float.MAX_VALUE;

		for (int i = 0; i < totalmapping; i++) {

			// Every marker is overwritten with 10, replacing the integers color_input read.
			M_C_NO[i] = 10;
			M_C_0[i] = M_C_Data[i];

			if(MAX_m<M_C_0[i]) {
				MAX_m = M_C_0[i];}
			// The min_m!=0 test stops min_m from moving once it reaches 0.
			if(min_m>M_C_0[i]&&min_m!=0) {
				min_m = M_C_0[i];}

		}
		toRGB();
	}


	/**
	 * Fills every row with one grey of 0.98*(color_scale-0.01)/9.99+0.1, so color_scale 7.0 gives
	 * about 0.786 and 0.01 gives 0.1; Initial is left for callers to set.
	 */
	public void InitialColor(){
		float[][] M_RGB_0 = new float[totalmapping][4];
		
		for(int i=0 ; i<totalmapping ; i++){
		M_RGB_0[i][0] =( 0.98f*((color_scale-0.01f)/9.99f)+0.1f);
		M_RGB_0[i][1] =( 0.98f*((color_scale-0.01f)/9.99f)+0.1f);
		M_RGB_0[i][2] =( 0.98f*((color_scale-0.01f)/9.99f)+0.1f);
		M_RGB_0[i][3] = 1.0f;
		}
		this.M_RGB_0 = M_RGB_0;

	}

	public void actionPerformed(ActionEvent event) {

		// The grid button flips latlon between 0 and 1. The clear button sets Initial to 1 first
		// so the slider events fired by setMy store into d0s_b and d0s_e rather than a data set's
		// slots.
		Object source = event.getSource();


		//If the button pressed, invert
		if (source == L_L) {
			if (latlon == 0) {
				latlon = 1;
				} else if(latlon == 1) {
					latlon = 0;
				}
			}
			if (source == CL) {


				Initial=1;

				setMy(d0s_b,d0s_e);
	        	InitialColor();

	        	// Clearing the selection fires valueChanged with index -1, which matches no
	        	// branch, so the grey colouring stays.
	        	lst.clearSelection();

	        	System.out.println("マッピング無し");

			}

	}

	public void valueChanged(ListSelectionEvent e) {
		// マウス操作中（調整中）のイベントは飛ばし、選択が確定したイベントのみ処理する
        if(!e.getValueIsAdjusting()){
		// Initial, L and the data span are set before setMy moves the sliders, so the events it
		// fires reach stateChanged with the right set selected and toRGB uses the restored bounds.
		L=lst.getSelectedIndex();
		if(L == 0){
			Initial=0;
			data_change(M_C_1);
			setMy(d1s_b,d1s_e);
		}
		else if(L == 1){
			Initial=0;
			data_change(M_C_2);
			setMy(d2s_b,d2s_e);
		}
		else if(L == 2){
			Initial=0;
			data_change(M_C_3);
			setMy(d3s_b,d3s_e);
		}
		else if(L == 3){
			Initial=0;
			data_change(M_C_4);
			setMy(d4s_b,d4s_e);
		}
		else if(L == 4){
			Initial=0;
			data_change(M_C_5);
			setMy(d5s_b,d5s_e);
		}
         }

	}

	public void stateChanged(ChangeEvent e) {
		  // slider_b sets the grey factor in every mode, from 0 to 10.
		  color_scale = slider_b.getValue()/100f;

		  // In mapping mode both slider positions are saved for the selected set and become the
		  // colour bounds; slider_b 700 and slider_e 0 put the upper bound at 70 percent of the
		  // span.
		  if (Initial==0){
		  		   if(L==0){
		   		   d1s_b = slider_b.getValue();		   		   d1s_e = slider_e.getValue();
		   		MAXrange = d1s_b;
		   		minrange = d1s_e;
		   		   		}
		   		   		if(L==1){
		   		   		d2s_b = slider_b.getValue();
		   		d2s_e = slider_e.getValue();
		   		MAXrange = d2s_b;
		   		minrange = d2s_e;
		   		   		}
		   		   		if(L==2){
		   		   		d3s_b = slider_b.getValue();
		   		d3s_e = slider_e.getValue();
		   		MAXrange = d3s_b;
		   		minrange = d3s_e;
		   		   		}
		   		   		if(L==3){
		   		   		d4s_b = slider_b.getValue();
		   		d4s_e = slider_e.getValue();
		   		MAXrange = d4s_b;
		   		minrange = d4s_e;    		  
		   		   		}
		   		   		if(L==4){
		   		   		d5s_b = slider_b.getValue();
		   		d5s_e = slider_e.getValue();
		   		MAXrange = d5s_b;
		   		minrange = d5s_e;
		   		   		}
		   		toRGB();
		   }
		  if (Initial==1){
		   		d0s_b = slider_b.getValue();
		   		d0s_e = slider_e.getValue();
		   InitialColor();
		  }
		  System.out.println("MAX"+ MAXrange);
		  System.out.println("min"+ minrange);
		 }

	/**
	 * Each setValue that changes a slider fires stateChanged; the first runs while the other
	 * slider still holds its old value, but the second call stores y afterwards, and if y is
	 * unchanged no event fires and the old value already equals it.
	 */
	public void setMy(int x, int y) {
		slider_b.setValue(x);
		slider_e.setValue(y);
	}
        }
