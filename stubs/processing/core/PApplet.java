/*
 * Stand-in for Processing 1.x's PApplet, the engine the sketch runs in. No registry serves
 * Processing 1.x, so this holds just the members the sketch calls, and the two that Minim
 * looks up on it by name (createInput, sketchPath). main() opens an AWT window holding a
 * JOGL 2 canvas and runs setup() once and draw() each frame with the GL context current.
 */
package processing.core;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.imageio.ImageIO;
import javax.media.opengl.GL;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.awt.GLCanvas;
import com.jogamp.opengl.util.awt.AWTGLReadBufferUtil;

import processing.opengl.PGraphicsOpenGL;

public class PApplet extends Panel {

	public static final String OPENGL = "processing.opengl.PGraphicsOpenGL";
	public static final int HSB = 3;
	public static final float PI = (float) Math.PI;
	public static final float HALF_PI = PI / 2;
	public static final float QUARTER_PI = PI / 4;
	public static final float TWO_PI = PI * 2;
	public static final char ENTER = '\n';
	public static final char RETURN = '\r';
	public static final int LEFT = KeyEvent.VK_LEFT;
	public static final int RIGHT = KeyEvent.VK_RIGHT;
	public static final int UP = KeyEvent.VK_UP;
	public static final int DOWN = KeyEvent.VK_DOWN;

	public int width = 100, height = 100;
	public PGraphicsOpenGL g;
	public int frameCount;
	public boolean focused;
	/**
	 * Fixed false in this stub; Processing 1.x set it true when the sketch ran as an applet in a
	 * web page.
	 */
	public boolean online = false;
	public char key;
	public int keyCode;

	GLCanvas canvas;
	float targetFrameRate = 60;
	long startTime = System.currentTimeMillis();
	Random internalRandom = new Random();
	ConcurrentLinkedQueue<KeyEvent> keyEvents = new ConcurrentLinkedQueue<KeyEvent>();
	String savePath;

	public void setup() {
	}

	public void draw() {
	}

	public void keyPressed() {
	}

	public void keyReleased() {
	}

	public void stop() {
	}

	public static void main(String[] args) {
		try {
			PApplet sketch = (PApplet) Class.forName(args[args.length - 1]).getDeclaredConstructor().newInstance();
			EventQueue.invokeAndWait(sketch::openWindow);
			Thread animation = new Thread(sketch::run, "Animation Thread");
			animation.start();
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	void openWindow() {
		GLCapabilities capabilities = new GLCapabilities(GLProfile.get(GLProfile.GL2));
		capabilities.setDepthBits(24);
		canvas = new GLCanvas(capabilities);
		canvas.setPreferredSize(new Dimension(width, height));
		canvas.addGLEventListener(new GLEventListener() {
			public void init(GLAutoDrawable drawable) {
			}
			public void display(GLAutoDrawable drawable) {
				handleDraw(drawable.getGL().getGL2());
			}
			public void reshape(GLAutoDrawable drawable, int x, int y, int w, int h) {
			}
			public void dispose(GLAutoDrawable drawable) {
			}
		});
		canvas.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				keyEvents.add(e);
			}
			public void keyReleased(KeyEvent e) {
				keyEvents.add(e);
			}
		});
		canvas.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				focused = true;
			}
			public void focusLost(FocusEvent e) {
				focused = false;
			}
		});
		canvas.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				canvas.requestFocus();
			}
		});
		setLayout(new BorderLayout());
		add(canvas);
		Frame frame = new Frame();
		frame.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				canvas.requestFocus();
			}
			public void windowClosing(WindowEvent e) {
				synchronized (PApplet.this) {
					stop();
				}
				System.exit(0);
			}
		});
		frame.add(this);
		frame.setResizable(false);
		frame.pack();
		frame.setVisible(true);
	}

	void run() {
		while (true) {
			long start = System.currentTimeMillis();
			canvas.display();
			long wait = (long) (1000 / targetFrameRate) - (System.currentTimeMillis() - start);
			try {
				if (wait > 0) Thread.sleep(wait);
			}
			catch (InterruptedException e) {
				return;
			}
		}
	}

	synchronized void handleDraw(GL2 gl) {
		if (g == null) {
			// the state Processing 1.x's OpenGL renderer gave a sketch
			g = new PGraphicsOpenGL();
			g.gl = new GL(gl);
			gl.glEnable(GL2.GL_DEPTH_TEST);
			gl.glDepthFunc(GL2.GL_LEQUAL);
			gl.glEnable(GL2.GL_BLEND);
			gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
			setup();
		}
		else {
			KeyEvent event;
			while ((event = keyEvents.poll()) != null) {
				key = event.getKeyChar();
				keyCode = event.getKeyCode();
				if (event.getID() == KeyEvent.KEY_PRESSED) keyPressed();
				else keyReleased();
			}
			draw();
			if (savePath != null) {
				try {
					ImageIO.write(new AWTGLReadBufferUtil(gl.getGLProfile(), false).readPixelsToBufferedImage(gl, true), "png", new File(savePath));
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				savePath = null;
			}
		}
		frameCount++;
	}

	/**
	 * The renderer argument is ignored in this stub, unlike Processing, which creates the named
	 * renderer.
	 */
	public void size(int w, int h, String renderer) {
		width = w;
		height = h;
		EventQueue.invokeLater(() -> {
			canvas.setPreferredSize(new Dimension(w, h));
			((Frame) getParent()).pack();
		});
	}

	public void frameRate(float newRateTarget) {
		targetFrameRate = newRateTarget;
	}

	public int millis() {
		return (int) (System.currentTimeMillis() - startTime);
	}

	/**
	 * Does nothing in this stub, unlike Processing, where hints change renderer settings.
	 */
	public void hint(int which) {
	}

	/**
	 * Ignored in this stub, so colours are never read as HSB, unlike Processing, which switches
	 * the colour mode and its range.
	 */
	public void colorMode(int mode, float max) {
	}

	/**
	 * Does nothing in this stub; Processing turns off shape outlines.
	 */
	public void noStroke() {
	}

	public void background(float gray) {
		GL2 gl = GLContext.getCurrentGL().getGL2();
		// The gray always counts out of 255 here, whereas Processing scales it by the current
		// colour mode's range.
		gl.glClearColor(gray / 255, gray / 255, gray / 255, 1);
		gl.glClear(GL2.GL_COLOR_BUFFER_BIT | GL2.GL_DEPTH_BUFFER_BIT);
	}

	// the #s in the name become the frame number; the frame is written once draw() is done
	public void saveFrame(String filename) {
		int first = filename.indexOf('#'), last = filename.lastIndexOf('#');
		if (first != -1) filename = filename.substring(0, first) + String.format("%0" + (last - first + 1) + "d", frameCount) + filename.substring(last + 1);
		savePath = sketchPath(filename);
	}

	public void link(String url, String frameTitle) {
		try {
			Desktop.getDesktop().browse(new URI(url));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String sketchPath(String where) {
		return new File(System.getProperty("user.dir"), where).getAbsolutePath();
	}

	// a URL is read over the network; anything else from the sketch's data
	public InputStream createInput(String filename) {
		try {
			if (filename.indexOf(':') != -1) return new URL(filename).openStream();
			return getClass().getResourceAsStream("/data/" + filename);
		}
		catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String[] loadStrings(String filename) {
		InputStream input = createInput(filename);
		if (input == null) {
			System.err.println("The file \"" + filename + "\" is missing or inaccessible.");
			return null;
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
			return reader.lines().toArray(String[]::new);
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public float random(float high) {
		float value;
		do value = internalRandom.nextFloat() * high;
		while (value == high && high != 0);
		return value;
	}

	public float random(float low, float high) {
		if (low >= high) return low;
		return low + random(high - low);
	}

	// smooth value noise in 0..1: four octaves, each half as strong as the one before
	public float noise(float x, float y, float z) {
		// The lattice is a fixed hash, so the same inputs give the same values on every run.
		// Processing instead fills its noise table randomly unless noiseSeed is called, so its
		// values change between runs.
		float sum = 0, amplitude = 0.5f;
		for (int octave = 0; octave < 4; ++octave) {
			int x0 = (int) Math.floor(x), y0 = (int) Math.floor(y), z0 = (int) Math.floor(z);
			float fx = fade(x - x0), fy = fade(y - y0), fz = fade(z - z0);
			for (int corner = 0; corner < 8; ++corner) {
				int cx = corner & 1, cy = (corner >> 1) & 1, cz = corner >> 2;
				float weight = (cx == 1 ? fx : 1 - fx) * (cy == 1 ? fy : 1 - fy) * (cz == 1 ? fz : 1 - fz);
				sum += amplitude * weight * lattice(x0 + cx, y0 + cy, z0 + cz);
			}
			amplitude /= 2;
			x *= 2;
			y *= 2;
			z *= 2;
		}
		return sum;
	}

	float fade(float t) {
		return t * t * (3 - 2 * t);
	}

	float lattice(int x, int y, int z) {
		int h = x * 374761393 + y * 668265263 + z * 1274126177;
		h = (h ^ (h >>> 13)) * 1103515245;
		return ((h ^ (h >>> 16)) & 0xffff) / 65535f;
	}

	public static final int abs(int n) { return Math.abs(n); }
	public static final float abs(float n) { return Math.abs(n); }
	public static final int round(float n) { return Math.round(n); }
	public static final int min(int a, int b) { return Math.min(a, b); }
	public static final float max(float a, float b) { return Math.max(a, b); }
	public static final int constrain(int amt, int low, int high) { return amt < low ? low : (amt > high ? high : amt); }
	public static final float constrain(float amt, float low, float high) { return amt < low ? low : (amt > high ? high : amt); }
	public static final float dist(float x1, float y1, float x2, float y2) { return (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1)); }
	public static final float sin(float angle) { return (float) Math.sin(angle); }
	public static final float cos(float angle) { return (float) Math.cos(angle); }
	public static final float tan(float angle) { return (float) Math.tan(angle); }

	public static final int parseInt(float what) {
		return (int) what;
	}

	public static final int parseInt(String what) {
		try {
			return Integer.parseInt(what);
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	public static final char parseChar(int what) {
		return (char) what;
	}

	/**
	 * Plain String.trim here; Processing's trim also removes non-breaking spaces.
	 */
	public static String trim(String str) {
		return str.trim();
	}

	public static String join(String[] str, String separator) {
		return String.join(separator, str);
	}
}
