/*
 * Runs Web_GIS_1_9 inside a JFrame on the Swing event thread, calling init and then start before
 * the window is sized and shown.
 */
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

//アプレットのホストの代わりにWeb_GIS_1_9をJFrameで起動する
public class Web_GIS_Main {

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Web_GIS_1_9 applet = new Web_GIS_1_9();
				JFrame frame = new JFrame("Web_GIS_1_9");
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.getContentPane().add(applet);
				applet.init();
				applet.start();
				// The frame is packed to the applet's size as it stands after init and start.
				frame.getContentPane().setPreferredSize(applet.getSize());
				frame.pack();
				frame.setVisible(true);
			}
		});
	}
}
