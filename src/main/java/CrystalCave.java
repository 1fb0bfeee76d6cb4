/*
 * A cave-flying game built on Processing and OpenGL. setup fills a height grid with random spires
 * and Perlin noise. getSlices turns each grid row into a cross-section of points and, as it goes,
 * fills a 3D boolean collision map. startGL uploads each cross-section as vertex buffers, and
 * startMinim loads the sounds. Each frame, draw moves the view one step toward row 0, tests the
 * collision map, draws nearby slices, shots, crystals, enemies and the ship, then writes text with
 * a block font built from rectangles. The inner classes all read and change the applet's shared
 * fields directly, such as viewX, viewY, viewZ, gl and the object Vectors. Losing the last ship
 * reads and rewrites a high-score file over HTTP.
 */
import ddf.minim.AudioSample;
import ddf.minim.AudioSnippet;
import ddf.minim.Minim;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;
import javax.media.opengl.glu.GLUquadric;

import processing.core.PApplet;
import processing.core.PVector;
import processing.opengl.PGraphicsOpenGL;

public class CrystalCave extends PApplet {

	/**
	 * Terrain heights indexed [x][y]. The array is empty until setup sizes it to mapW by mapH.
	 */
	float[][] grids = new float[0][0];
	/**
	 * Solid-terrain flags indexed [x][y][z]. Every lookup uses abs of a rounded z, so the upper
	 * and lower halves of the cave share one set of layers.
	 */
	boolean[][][] collisionMap = new boolean[0][0][0];
	int mapW = 300;
	int mapH = 500;
	/**
	 * Columns within this distance of either side edge start with a raised wall height.
	 */
	int bufferWidth = 8;
	int maxR = 15;
	/**
	 * How many slices behind viewY are drawn. It is also the number of brightness colour buffers
	 * and part of the 1.2 times viewDist range used by the object updates.
	 */
	int viewDist = 25;
	int spireNum = 500;
	/**
	 * Collision checks for the ship look at row viewY plus this offset, not at viewY itself.
	 */
	int collisionDist = 5;
	/**
	 * Number of z layers in collisionMap. setup copies it from topBottomDist, so it is 80 by
	 * default.
	 */
	int mapZ;
	
	int crystals;
	int prevTime;
	/**
	 * Wanted milliseconds per playing frame. draw nudges fr toward whatever rate produces it.
	 */
	int targetTime = 40;
	int fr = 36;
	
	int levelNum;
	int ships;
	
	public void setup() {
		
		// The OpenGL renderer is required, because startGL casts g to PGraphicsOpenGL to get the
		// raw GL handle.
		size(800, 300, OPENGL);
		hint(1);
		colorMode(HSB, 100);
		slicedUp = false;
		grids = new float[mapW][mapH];
		// Field initialisers run before setup, so topBottomDist is already 80 here and the
		// collision map gets 80 layers.
		mapZ = (int)topBottomDist;
		collisionMap = new boolean[mapW][mapH][mapZ];
		
		// Side walls are made from bufferWidth minus the distance to the edge, plus 0 to 5 of
		// noise, clamped to 0..maxR. For example, x=0 gets 8 to 13 and x=299 gets 7 to 12.
		// Interior cells start at 0, and drawCircle or getSlices replace them later.
		for (int y = 0; y < mapH; ++y) {
			for (int x = 0; x < mapW; ++x) {
				if (x <= bufferWidth) {
					grids[x][y] = constrain(bufferWidth - x + random(5), 0, maxR);
				}
				else if (x >= mapW - bufferWidth) {
					grids[x][y] = constrain(bufferWidth - (mapW - x) + random(5), 0, maxR);
				}
				else grids[x][y] = 0;
				
				for (int z = 0; z < mapZ; ++z) {
					collisionMap[x][y][z] = false;  
				}
			}
		}
		
		// Each spire is a cone with a random centre and a radius from 0 to 14. drawCircle keeps
		// the higher of overlapping cones.
		for (int i = 0; i < spireNum; ++i) {
			drawCircle((int)random(mapW), (int)random(mapH), (int)random(maxR), 1);
		}
		
		// This must run after the spires are placed, because it adds noise to grids and writes
		// collisionMap from the final heights.
		getSlices();
	
		// startGL reads slices[0] for the vertex count, so it has to come after getSlices.
		startGL();
		
		// play() indexes soundArray. Nothing calls it before the first key press triggers
		// resetGame, which comes after this load.
		startMinim();
		
		levelNum = 1;
		crystals = 0;
		ships = 3;
		gameOver = false;
	}
	
	/**
	 * Starts a fresh game. It restores the three speeds that moveCheck multiplies on each level,
	 * scatters new crystals and enemies, and moves the view back to the start of the map.
	 */
	public void resetGame() {
		crystals = 0;
		ships = 3;
		flySpeed = 0.5f;
		turnSpeed = 0.7f;
		diveSpeed = 1.7f;
		bursts.clear();
		shots.clear();
		placePowerups();
		placeEnemies();
		// These are integer divisions. With an 800x300 window and a 300x500 map, gh is 0 and gw is
		// 2.
		gh = height / mapH;
		gw = width / mapW;
		viewX = mapW / 2;
		// viewY starts at 530, which is 30 rows past the far end of the map. collisionTest does
		// nothing while viewY is at or above mapH, so the first rows are a free run-in.
		viewY = mapH + 30;
		viewZ = 0;
		asplode = false; 
		// game() lowers this by 0.1 each frame, so the opening zoom settles in about 50 frames.
		startZoom = 5;		
		showMessage("Level " + levelNum + " - Get ready!", true);
		play(5);
	}
	
	/**
	 * Same as resetGame, but crystals, ships and the speeds are kept. It runs after a cleared
	 * level (moveCheck then raises the speeds) and after a crash when ships remain.
	 */
	public void softReset() {		
		bursts.clear();
		shots.clear();
		placePowerups();
		placeEnemies();
		gh = height / mapH;
		gw = width / mapW;
		viewX = mapW / 2;
		viewY = mapH + 30;
		viewZ = 0;
		asplode = false;
		startZoom = 5;	
		showMessage("Level " + levelNum + " - Get ready!", true);
		play(5);
	}
	
	/**
	 * Each frame clears the screen and resets the camera first. Then exactly one screen is drawn:
	 * game over, start screen, pause, play, or the unfocused prompt.
	 */
	public void draw() {
		
		background(0);
		
		callGL();

		if (focused) {
			
			if (gameOver) {
				score();
			}
			
			else if (startScreen) {
				// The 180-degree turn about X flips y, so text coordinates grow downward from the
				// centre of the screen. Because of the camZ setup, one unit is one pixel at z=0.
				gl.glPushMatrix();
				gl.glRotatef(180, 1, 0, 0);
				gl.glColor3f(0.9f, 0.9f, 0.9f); 
				write("Crystal Cave", 0, -100, 10, 1);
				write("Ludum dare 2009   ---   jo tester   ---   crystalgames.example", 0, -55, 2, 1);
				write("Press any key to start", 0, -25, 3, 1);
				write("Use ASDW or arrow keys to fly", 0, 20, 2, 1);
				write("Press space to shoot", 0, 40, 2, 1);
				write("Press R to reset the game", 0, 60, 2, 1);
				write("Press P to pause", 0, 80, 2, 1);
				write("Press T to reverse the up/down keys", 0, 100, 2, 1);
				write("Collect the white crystals!  Shoot the red ones!", 0, 125, 2, 1);
				gl.glPopMatrix();
			}
			
			else if (paused) {
				gl.glPushMatrix();
				gl.glRotatef(180, 1, 0, 0);
				gl.glColor3f(0.9f, 0.9f, 0.9f); 
				write("Crystal Cave", 0, -100, 5, 1);
				write("paused - press P to continue", 0, -50, 3, 1);
				write("Use ASDW or arrow keys to fly", 0, 0, 2, 1);
				write("Press space to shoot", 0, 25, 2, 1);
				write("Press R to reset the game", 0, 50, 2, 1);
				write("Press P to pause", 0, 75, 2, 1);
				write("Press T to reverse the up/down keys", 0, 100, 2, 1);
				write("Collect the white crystals!  Shoot the red ones!", 0, 125, 2, 1);
				gl.glPopMatrix();
			}
			else {
				
				// Applies the rate that the timing check at the end of this branch adjusted on the
				// previous frame.
				frameRate(fr);

				// While the explosion plays, input, forward motion and wall checks all stop, but
				// the scene is still drawn.
				if (!asplode) {
					if (shootKey) shoot(1);
					if (tripleShotKey) shoot(3);
					moveCheck();
					// Flight runs toward lower rows. moveCheck treats viewY below 0 as a cleared
					// level.
					viewY -= flySpeed;
					// After row 0 is passed the player can't crash into terrain. Enemy contact in
					// enemy.update still applies.
					if (!levelClear) collisionTest();
				}

				gl.glPushMatrix();
				
				game();
				
				gl.glPopMatrix();
				// Depth testing is off so the HUD text always draws on top of the scene. It is
				// switched back on below, before the next frame.
				gl.glDisable(GL.GL_DEPTH_TEST);
				// 2D stuff
				
				gl.glColor4f(1, 1, 1, 0.6f);
				gl.glRotatef(180, 1, 0, 0);
				// 15 - width/2 is -385, which puts the label 15 pixels in from the left edge. The
				// right-aligned label mirrors this at +385.
				write("Crystals: " + crystals, 15 - width / 2, 15 - height / 2, 2, 0);
				
				// ships counts spare ships. At 0 the current ship is the last one, and shipAsplode
				// ends the game on the next crash.
				if (ships > 0) write("Ships: " + ships, width / 2 - 15, 15 - height / 2, 2, 2);
				else write("Last ship!", width / 2 - 15, 15 - height / 2, 2, 2);
				
				updateMessages();
				
				// About one frame in 333 plays an ambient sound. Casting random(-1, 3) truncates
				// toward zero, which gives 0 to 2 (and -1 only for an exact -1), so the index is
				// mostly 7 to 9.
				if (random(333) < 1) {
					play(7 + (int)random(-1, 3));
				}

				gl.glEnable(GL.GL_DEPTH_TEST);

				// elapsed covers the whole time since the last playing frame. If it misses 40 ms
				// by more than 3 ms, fr moves by 1 within 1..80. For example, 50 ms raises fr and
				// 30 ms lowers it.
				int elapsed = millis() - prevTime;
				
				if (abs(elapsed - targetTime) > 3) {
					if (elapsed > targetTime) fr = constrain(fr + 1, 1, 80);
					else fr = constrain(fr - 1, 1, 80);
				}
				
				prevTime = millis();

			}
		}

		else {
			gl.glColor3f(0.9f, 0.9f, 0.9f); 
			gl.glRotatef(180, 1, 0, 0);
			write("paused -- click to activate", 0, 0, 3, 1);
		}
	}
	
	public void collisionTest() {
		// All three indices are rounded and clamped, and z is taken as abs. For example, viewX
		// 150.4, viewY 200.2 and viewZ -12.6 test cell [150][205][13].
		if (viewY < mapH && collisionMap[constrain(round(viewX), 0, mapW - 1)][constrain(round(viewY + collisionDist), 0, mapH - 1)][constrain(abs(round(viewZ)), 0, mapZ - 1)]) shipAsplode();
	}
	
	/**
	 * Draws the 3D scene. The slices and the objects share one tilted frame shifted by viewX, and
	 * the ship is drawn afterwards in the plain camera frame.
	 */
	public void game() {
		if (startZoom > 0) startZoom -= 0.1f;
		else startZoom = 0;
		gl.glPushMatrix();
		// tilt is in radians, so this is a 90-degree turn about X that lays the slices along the
		// direction of flight.
		gl.glRotatef(360 * tilt / TWO_PI, 1, 0, 0);
		// The fractional part of viewY times sliceScalar shifts the terrain between whole slices,
		// so scrolling is smooth. For example, viewY 120.3 adds a 1.5-unit offset. camDist of -45
		// plus startZoom sets the base distance.
		gl.glTranslatef(-viewX * sliceScalar * widthScalar, -(camDist + startZoom) - ((viewY) % 1) * sliceScalar * depthScalar, -viewZ);

		// Draws from viewDist rows behind viewY up to the last index below viewY+5, clamped to the
		// array. For viewY 120.3 that is indices 95 to 125, 31 slices spaced 5 units apart.
		int sliceIndex = constrain((int)viewY - viewDist, 0, slices.length - 1);
		while (sliceIndex < constrain(viewY + 5, 0, slices.length - 1)) {
			gl.glPushMatrix();
			gl.glRotatef(360 * tilt / TWO_PI, -1, 0, 0);
			// The colour buffer is chosen by how close the slice is to viewY, as viewDist minus
			// the whole-number distance, clamped to 0..24. At viewY 120.3, slice 95 gets the
			// darkest buffer 0 and slice 120 gets the brightest, 24.
			gl.glBindBufferARB(GL.GL_ARRAY_BUFFER_ARB, VBOc[constrain(viewDist - PApplet.parseInt(abs(sliceIndex - viewY)), 0, VBOc.length - 1)][0]);
			gl.glColorPointer(4, GL.GL_FLOAT, 0, 0);
			// The floor buffer and then the mirrored ceiling buffer are both drawn with the colour
			// pointer bound just above.
			gl.glBindBufferARB(GL.GL_ARRAY_BUFFER_ARB, VBO[sliceIndex][0]);
			gl.glVertexPointer(3, GL.GL_FLOAT, 0, 0);
			gl.glDrawArrays(GL.GL_TRIANGLE_STRIP, 0, pointCount);
			gl.glBindBufferARB(GL.GL_ARRAY_BUFFER_ARB, VBOtop[sliceIndex][0]);
			gl.glVertexPointer( 3, GL.GL_FLOAT, 0, 0 );
			gl.glDrawArrays( GL.GL_TRIANGLE_STRIP, 0, pointCount );
			gl.glPopMatrix();
			gl.glTranslatef(0, sliceScalar * depthScalar, 0);
			++sliceIndex;
		}

		// Objects are drawn inside the tilted, shifted frame. Each one undoes the tilt itself so
		// it faces the camera.
		updateShots();
		updatePowerups();
		updateEnemies();

		gl.glPopMatrix();	
		// After the pop the ship sits at a fixed screen position. Its depth moves from 250 to 225
		// units as startZoom falls from 5 to 0.
		gl.glTranslatef(0, 0, -(camDist - startZoom) * sliceScalar);
		drawShip();
	}
	
	GL gl;
	GLU glu;
	boolean GLstarted = false;
	/**
	 * Buffer ids. Each inner array holds one id at index 0, one per slice for VBO and VBOtop, and
	 * one per brightness step for VBOc.
	 */
	int[][] VBO, VBOtop, VBOc;
	FloatBuffer pointBuffer, colorBuffer;
	int pointCount, printout, printoutSkip = 10;
	/**
	 * camZ is the eye distance at which a 60-degree view maps one unit to one pixel at z=0. For a
	 * 300-pixel height it is 150 / tan(30 degrees), about 259.8.
	 */
	float aspect, camZ;
	
	/**
	 * Rebuilds the projection every frame: a 60-degree field of view, a far plane at ten times
	 * camZ, and the eye on +Z looking at the origin. The modelview is then reset, so every draw
	 * starts from the same camera.
	 */
	public void callGL() {
		gl.glMatrixMode( GL.GL_PROJECTION );
		gl.glLoadIdentity();
		glu.gluPerspective( 60.0, aspect, 0.01f , camZ * 10.0f);
		glu.gluLookAt( 0.0, 0.0, camZ, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0 );
		gl.glMatrixMode( GL.GL_MODELVIEW );
		gl.glLoadIdentity();
	  
	}
	
	public void startGL() {
		// On a repeat call the old GL buffers are deleted before new ones are made. The first call
		// instead fetches the GL handle, enables the vertex and colour arrays that glDrawArrays in
		// game() relies on, and makes the quadric used for crystals.
		if (GLstarted) {
			for (int i = 0; i < VBO.length; ++i) {
				gl.glDeleteBuffers( 1, VBO[i], 0 );
				gl.glDeleteBuffers( 1, VBOtop[i], 0 );
			}
			for (int i = 0; i < VBOc.length; ++i) {
				gl.glDeleteBuffers( 1, VBOc[i], 0 );
			}
			VBO = null;
			VBOtop = null;
			VBOc = null;
		}
		
		else {
			glu = new GLU();
			gl = ((PGraphicsOpenGL)g).gl;
			gl.glEnableClientState( GL.GL_VERTEX_ARRAY );
			gl.glEnableClientState( GL.GL_COLOR_ARRAY );
			quadric = glu.gluNewQuadric();
			glu.gluQuadricDrawStyle(quadric, GLU.GLU_FILL);
			glu.gluQuadricNormals(quadric, GLU.GLU_SMOOTH);
		}
		
		// Every slice has mapW*2+4 points, which is 604 by default, so one count serves all
		// buffers.
		pointCount = slices[0].points.length;
		aspect = (float)width / (float)height;
		camZ = (height/2.0f) / tan(PI*60.0f / 360.0f);

		VBO = new int[mapH][1];

		for ( int i = 0; i < mapH; ++i ) {

		    VBO[i] = new int[1];
		    
		    float[] fs = new float[pointCount * 3];
		    int p = 0, f = 0;
		    while (p < pointCount) {
		    	fs[f] = slices[i].points[p].x;
		    	// The floor surface is shifted down by topBottomDist. The ceiling loop below uses
		    	// topBottomDist minus y, giving a mirror image above.
		    	fs[f+1] = -topBottomDist + slices[i].points[p].y;
		    	fs[f+2] = 0;
		    	++p;
		    	f += 3;
		    }
		    
		    pointBuffer = FloatBuffer.wrap( fs );
		    gl.glGenBuffersARB( 1, VBO[i], 0 );
		    gl.glBindBufferARB( GL.GL_ARRAY_BUFFER_ARB, VBO[i][0] );
		    // The size is in bytes. For example, 604 points times 3 floats times 4 bytes is 7248.
		    gl.glBufferDataARB( GL.GL_ARRAY_BUFFER_ARB, pointBuffer.capacity() * Float.SIZE/8, pointBuffer, GL.GL_STATIC_DRAW_ARB );
		}

		VBOtop = new int[mapH][1];

		for ( int i = 0; i < mapH; ++i ) {

		    VBOtop[i] = new int[1];

		    float[] fs = new float[pointCount * 3];
		    int p = 0, f = 0;
		    while (p < pointCount) {
		    	fs[f] = slices[i].points[p].x;
		    	fs[f+1] = topBottomDist - slices[i].points[p].y;
		    	fs[f+2] = 0;
		    	++p;
		    	f += 3;
		    }
		    
		    pointBuffer = FloatBuffer.wrap( fs );
		    gl.glGenBuffersARB( 1, VBOtop[i], 0 );
		    gl.glBindBufferARB( GL.GL_ARRAY_BUFFER_ARB, VBOtop[i][0] );
		    gl.glBufferDataARB( GL.GL_ARRAY_BUFFER_ARB, pointBuffer.capacity() * Float.SIZE/8, pointBuffer, GL.GL_STATIC_DRAW_ARB );
		}

		// one grey color buffer per brightness step, picked by distance to the viewer
		VBOc = new int[viewDist][1];
		
		for (int i = 0; i < viewDist; ++i) {
			// The step is 0.35/25, or 0.014 per index, so buffer 0 is black and buffer 24 is grey
			// at about 0.336. Every fourth float is alpha and is set to 1.
			float brightness = maxBrightness / viewDist * i;
			float[] fs = new float[pointCount * 4];
			for (int j = 0; j < fs.length; ++j) {
				if (j % 4 == 3) fs[j] = 1;
				else fs[j] = brightness;
			}
			colorBuffer = FloatBuffer.wrap( fs );
			gl.glGenBuffersARB( 1, VBOc[i], 0 );
			gl.glBindBufferARB( GL.GL_ARRAY_BUFFER_ARB, VBOc[i][0] );
			gl.glBufferDataARB( GL.GL_ARRAY_BUFFER_ARB, colorBuffer.capacity() * Float.SIZE/8, colorBuffer, GL.GL_STATIC_DRAW_ARB );
		}
		
		
		// Marks that later startGL calls must free the existing buffers first.
		GLstarted = true;
	}
	
	/**
	 * Draws a flat quad at z=0 from two corners, as one two-triangle strip.
	 */
	public void GLrect(float x1, float y1, float x2, float y2) {
		gl.glBegin(GL.GL_TRIANGLE_STRIP);
		gl.glVertex3f(x1, y1, 0);
		gl.glVertex3f(x2, y1, 0);
		gl.glVertex3f(x1, y2, 0);
		gl.glVertex3f(x2, y2, 0);
		gl.glEnd();
	}
	
	/**
	 * The first edge uses z1 and the second uses z2, so the quad can slope in depth.
	 */
	public void GLrect(float x1, float y1, float z1, float x2, float y2, float z2) {
		gl.glBegin(GL.GL_TRIANGLE_STRIP);
		gl.glVertex3f(x1, y1, z1);
		gl.glVertex3f(x2, y1, z1);
		gl.glVertex3f(x1, y2, z2);
		gl.glVertex3f(x2, y2, z2);
		gl.glEnd();
	}
	
	/**
	 * A square turned 45 degrees, with its corners r away from the centre.
	 */
	public void GLdiamond(float x, float y, float r) {
		gl.glBegin(GL.GL_TRIANGLE_STRIP);
		gl.glVertex3f(x, y - r, 0);
		gl.glVertex3f(x + r, y, 0);
		gl.glVertex3f(x - r, y, 0);
		gl.glVertex3f(x, y + r, 0);
		gl.glEnd();
	}
	
	public void GLtriangle(float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3) {
		gl.glBegin(GL.GL_TRIANGLES);
		gl.glVertex3f(x1, y1, z1);
		gl.glVertex3f(x2, y2, z2);
		gl.glVertex3f(x3, y3, z3);
		gl.glEnd();
	}
	
	Vector enemies = new Vector();
	int enemyNum = 50;
	
	/**
	 * Walks the list by index while update() may remove its own enemy. When that happens the next
	 * enemy shifts into the current index and waits until the next frame.
	 */
	public void updateEnemies() {
		for (int i = 0; i < enemies.size(); ++i) ((enemy)enemies.get(i)).update();
	}
	
	/**
	 * Draws random cells until enemyNum of them are free. parseInt truncates random(-80, 80)
	 * toward zero, giving -79..79, so abs(ez) always fits the 80 layers.
	 */
	public void placeEnemies() {
		enemies.clear();
		
		while (enemies.size() < enemyNum) {
			int ex = PApplet.parseInt(random(mapW));
			int ey = PApplet.parseInt(random(mapH));
			int ez = PApplet.parseInt(random(-mapZ, mapZ));
			if (!collisionMap[ex][ey][abs(ez)]) enemies.add(new enemy(0, ex, ey, ez));
		}
	}
	
	/**
	 * A red enemy. t selects behaviour, and only type 0 is handled. hit is -1 while alive and
	 * counts down from 20 during the death burst. burstA and burstS hold each burst particle's
	 * angle and speed.
	 */
	class enemy {
		
		float spin, x, y, z, distY;
		int t;
		int hit = -1;
		float[] burstA = new float[20];
		float[] burstS = new float[20];
		
		enemy(int t, float x, float y, float z) {
			this.t = t;
			this.x = x;
			this.y = y;
			this.z = z;
			spin = random(360);
			distY = 0;
			for (int i = 0; i < burstA.length; ++i) {
				burstA[i] = random(TWO_PI);
				burstS[i] = random(-2, 2);
			}	
		}
		
		public void update() {
			
			// Rows past the far end of the map wrap back by mapH.
			if (y > mapH) y -= mapH;
			
			switch (t) {
		    case  0: 
		      	spin = (spin + 3) % 360;
		      	// distY is positive when the enemy is at a lower row than the view, which is the
		      	// direction of flight. Anything below 30 (viewDist times 1.2) is updated,
		      	// including everything already passed.
		      	distY = viewY - y;
		      	
		      	// Update/render if within viewing distance
		      	if (distY < viewDist * 1.2f) {
		      		
		      		// temp code for movement
		      		if (hit == -1) {
		      			float py = y;
		      			float px = x;
		      			float pz = z;
		      			int loops = 0;
		      			boolean collision = true;
		      			while (loops < 100 && collision) {      				
		      				y = py - flySpeed / 2;
		      				x = px + random(-0.5f, 0.5f);
		      				z = pz + random(-0.5f, 0.5f);
		      				if (!collisionMap[constrain(round(x), 0, mapW - 1)][constrain(round(y), 0, mapH - 1)][constrain(abs(round(z)), 0, mapZ - 1)]) {
		      					collision = false;
		      				}
		      				++loops;
		      			}
		      			
		      			// dead if at place of collision
		      			if (collisionMap[constrain(round(x), 0, mapW - 1)][constrain(round(y), 0, mapH - 1)][constrain(abs(round(z)), 0, mapZ - 1)]) hit = 20;
		      			
		      			// collision with ship
		      			if (abs(viewX - x) <= 4 && abs(viewY + collisionDist - y) <= 4 && abs(viewZ - z) <= 5) {
		      				shipAsplode();
		      				hit = 20;
		      			}
		      		}
		      		
		      		gl.glPushMatrix();
		      		// x is scaled into slice units. y is measured from viewY and scaled by the
		      		// slice spacing. z is not scaled.
		      		gl.glTranslatef(x * sliceScalar * widthScalar, (y - viewY) * sliceScalar * depthScalar, z);
		      		// Undoes the tilt from game(), so the diamonds face the camera.
		      		gl.glRotatef(360 * tilt / TWO_PI, -1, 0, 0);
		      		
		      		// Render
		      		if (hit != -1) {
		      			
		      			// render animation
		      			for (int i = 0; i < 20; ++i) {
		      				// Each particle travels burstS times the frames elapsed along its
		      				// angle. burstS can be negative, so some particles fly the opposite
		      				// way.
		      				float dx = chaseX(0, burstA[i], burstS[i] * (20 - hit));
		      				float dy = chaseY(0, burstA[i], burstS[i] * (20 - hit));
		      				
		      				gl.glColor4f(1, 0, 0, 0.45f);
		      				GLdiamond(dx, dy, 2);
		      				gl.glColor3f(1, 0, 0);
							GLdiamond(dx, dy, 1);
		      			}
		      			
		      			// With hit starting at 20, the burst is drawn for 20 frames. When hit
		      			// reaches 0 the enemy is removed below, in the same frame.
		      			hit = constrain(hit - 1, 0, hit);
		      		} else {
			      		// draw enemy
		      			gl.glColor4f(1, 0, 0, 1 - (distY / (viewDist * 2)));
		      			GLdiamond(0, 0, 3);
			      		// A random turn and size each frame make the outer halo flicker.
			      		gl.glRotatef(random(360), 0, 0, 1);
			      		gl.glColor4f(1, 0, 0, 0.25f);
			      		GLdiamond(0, 0, random(3, 5));
		      		}
		      		
		      		gl.glPopMatrix();
		      		
		      		// dispose if collision
		      		if (hit == 0) enemies.remove(this);
		      	}
		      	break;
		    }
		}
		
		public boolean shotTest(int px, int py, int pz) {
			// distY <= viewY holds exactly when y >= 0, since distY is viewY - y. distY is the
			// value from the last update that reached this enemy. The box is 6 cells on each axis.
			if (distY <= viewY && abs(px - x) <= 6 && abs(py - y) <= 6 && abs(pz - z) <= 6) return true;
			return false;
		}
		
		public void shotHit() {
			// Only a live enemy starts the countdown, so a second hit does not restart the burst.
			if (hit == -1) hit = 20;
		}
	}

	
	/**
	 * askName and showScores are separate from these state flags. score() reads them while
	 * gameOver is set.
	 */
	boolean slicedUp, moveL, moveR, moveU, moveD, shootKey, tripleShotKey, levelClear, gameOver, switchUpDown = false, paused, startScreen = true;
	slice[] slices;
	/**
	 * viewX and viewZ are in grid cells and z layers, and viewY is in rows. The three speeds are
	 * per-frame steps.
	 */
	float viewX = 0, viewY = 0, viewZ = 0, flySpeed = 0.5f, turnSpeed = 0.7f, diveSpeed = 1.7f, camDist = -45, startZoom;
	/**
	 * sliceScalar scales every grid unit into GL units. heightScalar doubles heights on top of
	 * that, so a height of 1 becomes 10 units.
	 */
	float noiseScalar = 5, gh, gw, sliceScalar = 5, heightScalar = 2, widthScalar = 1, depthScalar = 1, tilt = HALF_PI, noiseVal = 1, topBottomDist = 80, maxBrightness = 0.35f, waterLine = 0, levelMultiplier = 1.2f;

	/**
	 * Base address for the high-score file and the upload script. The scoring methods add paths to
	 * it.
	 */
	String url = "http://crystalgames.example/games/uploads/";
	String scoreName = "";
	boolean askName, showScores;

	/**
	 * Runs every frame after game over. It shows either the name prompt with the typed name, or
	 * the downloaded score table.
	 */
	public void score() {
		gl.glRotatef(180, 1, 0, 0);
		
		if (askName) {
			noStroke();
			gl.glColor3f(1, 1, 1);
			write("You got a", 0, -35, 2, 1);
			write("high score!", 0, -13, 3, 1);
			write("Enter your name:", 0, 10, 2, 1);
			write(scoreName, 0, 32, 2.5f, 1);
		}
		
		else if (showScores) {
			gl.glColor3f(1, 1, 1);
			gl.glTranslatef(0, -160, 0);
			// A random query string is added to each request so a cached copy of the file isn't
			// returned. The file is downloaded again on every frame of this screen.
			String s = "?" + PApplet.parseInt(random(1000000));
			String[] ss = loadStrings(url + "cave/hiscore.txt" + s);
			write("HIGH SCORES:", 0, 45, 3, 1);
			
			gl.glColor3f(1, 1, 1);
			// The table is split into two columns. ss.length/2 is integer division, so 17 lines
			// put 8 on the left at x -100 and 9 on the right at x 100, in rows 20 units apart.
			for (int i = 0; i < round(ss.length / 2); ++i) {
				write(ss[i], -100, 85 + i * 20, 2, 1);
			}
			for (int j = round(ss.length / 2); j < ss.length; ++j)
				write(ss[j], 100, 85 + (j - round(ss.length / 2)) * 20, 2, 1);
			gl.glColor3f(1, 1, 1);
			
			write("Press R to play again", 0, height - 30, 3, 1);
		}
	}
	
	/**
	 * Switches to the table before uploading. postScore runs inside the key handler, so the upload
	 * completes before that key event finishes.
	 */
	public void sendName() {
		askName = false;
		showScores = true;
		postScore(crystals, scoreName);
	}
	
	public boolean gotHiScore(int score) {
		String s = "?" + PApplet.parseInt(random(1000000));
		String[] ss = loadStrings(url + "cave/hiscore.txt" + s);
		Vector hs = new Vector();
		
		// A file with fewer than 18 lines has room left, so any score qualifies.
		if (ss.length < 18) return true;
		
		for (int i = 0; i < ss.length; ++i) {
			String line = ss[i];
			// Lines are split at the last '-'. Names typed in keyPressed contain only letters and
			// spaces, so that dash is always the separator written by writeLine.
			int pos = line.lastIndexOf('-', line.length());
			int num = PApplet.parseInt(PApplet.trim(line.substring(0, pos)));
			String name = PApplet.trim(line.substring(pos + 1, line.length()));
			hs.add(new hiScore(num, name));
		}
		
		for (int i = 0; i < hs.size(); ++i) {
			if (((hiScore)hs.get(i)).num < score) return true;
		}
		return false;
	}
	
	/**
	 * Reads the current table, adds the new score and sorts by descending score. It then keeps the
	 * top 18 and uploads them as the new file.
	 */
	public void postScore(int score, String name) {
		String s = "?" + PApplet.parseInt(random(1000000));
		String[] ss = loadStrings(url + "cave/hiscore.txt" + s);
		Vector hs = new Vector();
		Vector hSorted = new Vector();
		
		for (int i = 0; i < ss.length; ++i) {
			String line = ss[i];
			int pos = line.lastIndexOf('-', line.length());
			int num = PApplet.parseInt(PApplet.trim(line.substring(0, pos)));
			String n = PApplet.trim(line.substring(pos + 1, line.length()));
			hs.add(new hiScore(num, n));
		}
		
		hs.add(new hiScore(score, name));
		
		// Selection sort: repeatedly moves the largest remaining entry to hSorted. The strict >
		// keeps the first of equal scores, so on ties the existing entries rank above the new one,
		// which was added last.
		while (hs.size() > 0) {
			int index = 0;
			
			for (int i = 0; i < hs.size(); ++i) {
				if (((hiScore)hs.get(i)).num > ((hiScore)hs.get(index)).num) index = i;
			}
			
			hSorted.add(hs.get(index));
			hs.remove(index);
		}
		
		String[] lines = new String[min(hSorted.size(), 18)];
		for (int i = 0; i < min(hSorted.size(), 18); ++i) {
			lines[i] = ((hiScore)hSorted.get(i)).writeLine();
		}
		saveToWeb("hiscore", "txt", "cave", lines, false);
	}	
	
	class hiScore {
		int num;
		String name;
		
		hiScore(int num, String name) {
			this.num = num;
			this.name = name;
		}
		
		public String writeLine() {
			// Writes "num - name". gotHiScore and postScore parse this exact format back.
			return num + " - " + name;
		}
	}
	
	public void saveToWeb(String title, String ext, String folder, String[] lines, boolean openLink) {
		// The lines are joined with newlines, and getBytes() uses the platform's default charset.
		postData(title, ext, folder, join(lines, "\n").getBytes(), openLink);
	}
	
	/**
	 * Sends the bytes to the server script as one multipart/form-data part named "data". The body
	 * is built by hand, so the boundary string in the header and in the body must match. Any
	 * exception is printed and swallowed, and the game carries on.
	 */
	public void postData(String title, String ext, String folder, byte[] bytes, boolean openLink) {
		try {
			// create connection to php file on server
			URLConnection conn = new URL(url + "saveFile.php?title=" + title + "&ext=" + ext + "&folder=" + folder).openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="
			    + "AXi93A");

			// write data that we're giving
			DataOutputStream dataOut = new DataOutputStream(conn.getOutputStream());
			dataOut.writeBytes( "--AXi93A\r\n" );
			dataOut.writeBytes( "Content-Disposition: form-data; name=\"data\"; filename=\"whatever\" \r\n" );
			dataOut.writeBytes( "Content-Type: image/jpeg\r\n" );
			dataOut.writeBytes( "Content-Transfer-Encoding: binary\r\n\r\n" );
			dataOut.write( bytes, 0, bytes.length );
			dataOut.writeBytes( "\r\n" );         
			dataOut.writeBytes( "--" + "AXi93A" + "--\r\n\r\n" );

			// flush and close
			dataOut.flush();
			dataOut.close();

			// get reply from server
			try {
				// Reading the reply completes the HTTP exchange. A reply line is only opened in a
				// browser when openLink is set and the line starts with the folder name.
				BufferedReader data = new BufferedReader( new InputStreamReader( conn.getInputStream() ) );
				String reply = data.readLine();

				// if the php outputs something, show it
				while (reply != null) {
					if (reply != null && openLink && reply.substring(0, folder.length()).equals(folder)) link(url + reply ,"_blank");
					reply = data.readLine();
				}
				data.close();
			}
	    
			catch ( Exception e ) {
				e.printStackTrace();
			}

		}
	  
		catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	public void keyPressed() {
		
		// Key 3 saves a numbered screenshot when online is false. Processing replaces ### with the
		// frame number.
		if (key =='3' && !online) saveFrame("cavern-###.png");
		
		// The first key press of any kind only leaves the start screen and starts the game. Its
		// own action, such as moving or shooting, is not applied.
		if (startScreen) {
			startScreen = false;
			resetGame();
		}
		
		else if (askName) {
			
			// Name entry accepts Enter only after 3 or more characters. Letter key codes 65 to 90
			// add the typed character, 32 adds a space, and 8 deletes, up to 13 characters.
			if (scoreName.length() > 2 && (keyCode == ENTER || keyCode == RETURN)) sendName();
			
			else if (keyCode >= 65 && keyCode <= 90 && scoreName.length() < 13) scoreName += PApplet.parseChar(key);
			
			else if (keyCode == 32 && scoreName.length() < 13) scoreName += " ";
			
			else if (keyCode == 8 && scoreName.length() > 0) scoreName = scoreName.substring(0, scoreName.length() - 1);
		}
		
		else {
			// The key codes are the upper-case letters named on screen: R reset, D/A/W/S steer, F
			// triple shot, T swap up and down, P pause. R works during play and on the score
			// screen, but while a name is being typed it counts as a letter.
			switch(keyCode) {
		  	case 82:
		  		ships = 3;
		  		levelNum = 1;
		  		gameOver = false;
		  		resetGame();
		  		break;
		  	case RIGHT:
		  		moveR = true;
		  		break;
		  	case LEFT:
		  		moveL = true;
		  		break;
		  	case UP:
		  		if (switchUpDown) moveD = true;
		  		else moveU = true;
		  		break;
		  	case DOWN:
		  		if (switchUpDown) moveU = true;
		  		else moveD = true;
		  		break;
		  	case 68:
		  		moveR = true;
		  		break;
		  	case 65:
		  		moveL = true;
		  		break;
		  	case 87:
				if (switchUpDown) moveD = true;
		  		else moveU = true;
		  		break;
		  	case 83:
		  		if (switchUpDown) moveU = true;
		  		else moveD = true;
		  		break;
		  	case 32:
		  		shootKey = true;
		  		break;
		  	case 70:
		  		tripleShotKey = true;
		  		break;
		  	case 84:
		  		// Both vertical flags are cleared because the release mapping flips too. Otherwise
		  		// a key held across the toggle would set one flag and clear the other, leaving the
		  		// ship drifting.
		  		switchUpDown = !switchUpDown;
		  		if (switchUpDown) showMessage("Up / Down Reversed", true);
		  		else showMessage("Up / Down Normal", true);
		  		moveU = false;
				moveD = false;
		  		break;
		  	case 80:
		  		paused = !paused;
		  		break;
			}
		}
	}
	 
	/**
	 * Release handling runs in every state. Clearing a flag that is already false does nothing.
	 */
	public void keyReleased() {
		switch(keyCode) {
			case RIGHT:
		  		moveR = false;
		  		break;
		  	case LEFT:
		  		moveL = false;
		  		break;
		  	case UP:
		  		if (switchUpDown) moveD = false;
		  		else moveU = false;
		  		break;
		  	case DOWN:
		  		if (switchUpDown) moveU = false;
		  		else moveD = false;
		  		break;
		  	case 68:
		  		moveR = false;
		  		break;
		  	case 65:
		  		moveL = false;
		  		break;
		  	case 87:
		  		if (switchUpDown) moveD = false;
		  		else moveU = false;
		  		break;
		  	case 83:
		  		if (switchUpDown) moveU = false;
		  		else moveD = false;
		  		break;
		  	case 32:
		  		shootKey = false;
		  		break;
		  	case 70:
		  		tripleShotKey = false;
		  		break;
		}
	}
	
	/**
	 * Applies the held keys once per frame. viewX isn't bounded here, and lookups clamp it
	 * instead.
	 */
	public void moveCheck() {
		if (moveL) viewX -= turnSpeed;
		if (moveR) viewX += turnSpeed;
		if (moveD) viewZ += diveSpeed;
		if (moveU) viewZ -= diveSpeed;
		// Passing row 0 shows the clear message once and turns off wall collisions.
		if (viewY < 0) {
			if (!levelClear) showMessage("Level " + levelNum + " clear!", true);
			levelClear = true;
		}
		// At 30 rows past the end, softReset moves the view back to row 530 and the speeds grow by
		// 1.2 each time. flySpeed goes 0.5, 0.6, 0.72 and so on. softReset's own message replaces
		// the one shown just above.
		if (viewY < -30) {
			levelNum++;
			showMessage("Level " + levelNum + " - get ready!", true);
			softReset();
			flySpeed *= levelMultiplier;
			turnSpeed *= levelMultiplier;
			diveSpeed *= levelMultiplier;
			levelClear = false;
		}
	}
	Minim minim;
	AudioSample[] soundArray;
	AudioSnippet groove;
	
	float noiseScale;
	
	public void startMinim() {
		
		minim = new Minim(this);
		minim.debugOff();
		// The snippet is looped as background music. The samples are triggered by index through
		// play().
		groove = minim.loadSnippet("groove.mp3");
		soundArray = new AudioSample[10];
		soundArray[0] = minim.loadSample( "explosion.wav" );
		soundArray[1] = minim.loadSample( "laser.wav" );
		soundArray[2] = minim.loadSample( "laser2.wav" );
		soundArray[3] = minim.loadSample( "crystal.wav" );
		soundArray[4] = minim.loadSample( "thud.wav" );
		soundArray[5] = minim.loadSample( "approach.wav" );
		soundArray[6] = minim.loadSample( "chord.wav" );
		soundArray[7] = minim.loadSample( "weird3.wav" );
		soundArray[8] = minim.loadSample( "weird2.wav" );
		soundArray[9] = minim.loadSample( "weird1.wav" );
		groove.loop();
	}
	 
	/**
	 * Valid indices are 0 to 9, in the load order above.
	 */
	public void play(int index) {
		soundArray[index].trigger();
	}
	
	/**
	 * Processing calls this on exit. Each sample and the snippet are closed before Minim itself is
	 * stopped.
	 */
	public void stop()
	{
	  // always close Minim audio classes when you finish with them
		for(int i = 0; i < soundArray.length; ++i) {
	  		soundArray[i].close();
	  	}
		groove.close();
	 
	  	// always stop Minim before exiting.
		minim.stop();
	 
		super.stop();
	}	
	
float[][] noiseMap = new float[0][0];
		
	/**
	 * A random offset from 0 to 1000 picks a different area of Perlin noise on each run. Cells are
	 * sampled 0.2 apart. Processing's noise returns values from 0 to 1, so getSlices adds up to 5
	 * to each height.
	 */
	public void getNoiseMap() {
		noiseScale = random(1000);
		noiseMap = new float[mapW][mapH];
		for (int y = 0; y < mapH; ++y) {
			for (int x = 0; x < mapW; ++x) {
				noiseMap[x][y] = noise(x * 0.2f + 10 + noiseScale / 2, y * 0.2f + 10 + noiseScale / 2, noiseScale);
			}
		}
	}
	
	int powerUpNum = 100;
	Vector powerups = new Vector();
	GLUquadric quadric;
	
	public void updatePowerups() {
		for (int i = 0; i < powerups.size(); ++i) ((powerup)powerups.get(i)).update();
	}
	
	/**
	 * Places crystals the same way placeEnemies places enemies, keeping only free cells and giving
	 * z the same -79..79 range.
	 */
	public void placePowerups() {
		powerups.clear();
		
		while (powerups.size() < powerUpNum) {
			int px = PApplet.parseInt(random(mapW));
			int py = PApplet.parseInt(random(mapH));
			int pz = PApplet.parseInt(random(-mapZ, mapZ));
			if (!collisionMap[px][py][abs(pz)]) powerups.add(new powerup(0, px, py, pz));
		}
	}

	/**
	 * A white crystal. grabbed is -1 until it is touched or shot, and then counts down the sparkle
	 * animation.
	 */
	class powerup {
		
		float spin, x, y, z, distY;
		int t;
		int grabbed = -1;
		
		powerup(int t, float x, float y, float z) {
			this.t = t;
			this.x = x;
			this.y = y;
			this.z = z;
			spin = random(360);
			distY = 0;		
		}
		
		public void update() {
			
			switch (t) {
		    case  0: 
		      	spin = (spin + 3) % 360;
		      	distY = viewY - y;
		      	
		      	// Update/render if within viewing distance
		      	
		      	if (distY < viewDist * 1.2f) {
		      		// Touching it plays two sounds, adds a crystal and starts a 20-frame
		      		// countdown. The grabbed check keeps it from being counted twice.
		      		if (grabbed == -1 && abs(viewX - x) <= 4 && abs(viewY + collisionDist - y) <= 4 && abs(viewZ - z) <= 5) {
		      			play(3);
		      			play(6);
		      			crystals++;
		      			grabbed = 20;
		      		}
		      		gl.glPushMatrix();
		      		gl.glTranslatef(x * sliceScalar * widthScalar, (y - viewY) * sliceScalar * depthScalar, z);
		      		gl.glRotatef(360 * tilt / TWO_PI, -1, 0, 0);
		      		if (grabbed != -1) {
		      			// The number of sparkles equals grabbed, and grabbed drops by 2 each
		      			// frame, so 20 to 0 takes 10 frames before removal.
		      			for (int i = 0; i < grabbed; ++i) {
      						float dx = random(-5, 5) * sin(random(TWO_PI));
      						float dy = random(-5, 5) * cos(random(TWO_PI));
		      				gl.glColor4f(1, 1, 1, 0.45f);
		      				GLdiamond(dx, dy, 2);
		      				gl.glColor3f(0.9f, 0.95f, 1.0f);
		      				GLdiamond(dx, dy, 1);
		      			}
      					grabbed = constrain(grabbed - 2, 0, grabbed);
		      		}
		      		else {
			      		gl.glColor4f(1, 1, 1, 1 - (distY / (viewDist * 2)));
			      		GLdiamond(0, 0, 3);
			      		gl.glRotatef(spin, 0, 1, 0);
			      		gl.glColor4f(1, 1, 1, 0.25f);
			      		// A sphere with 4 slices and 2 stacks is an eight-faced crystal shape,
			      		// spun about y by spin.
			      		glu.gluSphere(quadric, 6, 4, 2);
		      		}
		      		gl.glPopMatrix();
		      		
		      		if (grabbed == 0) powerups.remove(this);
		      	}
		      	break;
			}
		}
		
		public boolean shotTest(int px, int py, int pz) {
			if (distY <= viewY && abs(px - x) <= 5 && abs(py - y) <= 5 && abs(pz - z) <= 5) return true;
			return false;
		}
		
		public void shotHit() {
			// A shot sets grabbed straight to 0. On the next update the crystal is removed with no
			// sparkles and crystals is not increased.
			if (grabbed == -1) grabbed = 0;
		}
	}
	
	// SHIP
	float shipA = 0, shipTA = 0, shipZA = 0, shipTZA = 0, turnAnimSpeed = 6, diveAnimSpeed = 6;
	shipChunk[] shipChunks;
	float chunkSpin = 5, shipChunkSize = 7, asplodeSpeed = 4;
	int chunkDuration = 40, asplodeTimer;
	boolean asplode;
	
	/**
	 * Crashing with no spare ships ends the game. The high-score check downloads the table, then
	 * chooses between the name prompt and the table. Either way the ship breaks into 50 chunks (3
	 * glass, 9 weave, 38 metal) and 50 bursts that last 100 frames.
	 */
	public void shipAsplode() {
		play(0);
		if (ships == 0) {
			gameOver = true;
			if (gotHiScore(crystals)) askName = true;
			else showScores = true;
		}
		else ships--;
		asplodeTimer = 0;
		shipChunks = new shipChunk[50];
		for (int i = 0; i < shipChunks.length; ++i) {
			if (i < 3) shipChunks[i] = new shipChunk(0);  // glass
			else if (i < 12) shipChunks[i] = new shipChunk(1);  // weave
			else shipChunks[i] = new shipChunk(2);  // metal
		}
		for (int i = 0; i < 50; ++i) {
			bursts.add(new burst(viewX * sliceScalar * widthScalar, 0, viewZ, 100, 2));
		}
		// The up flag is cleared so the ship doesn't keep climbing when play resumes.
		moveU = false;
		asplode = true;	
	}
	
	public void drawShip() {
		
		gl.glPushMatrix();
		
		// Chunks move for 40 frames. After that each frame either restarts the level, which clears
		// asplode, or on game over re-sends the message with clear set, so it stays at full alpha.
		if (asplode) {
			if (asplodeTimer < chunkDuration) {
				for (int i = 0; i < shipChunks.length; ++i) shipChunks[i].update();
				++asplodeTimer;
			}
			
			else {
				if (!gameOver) softReset();
				else if (gameOver) showMessage("Game over!  " + crystals + " crystals found.  Press R to reset.", true);
			}
		}
		
		else {
		  	
		 	// The target bank is ±35 degrees for left or right and ±25 for up or down. When both
		 	// or neither key of a pair is held, the target is 0.
		 	if (moveL != moveR) {
		    	if(moveR) shipTA = -35;
		    	else shipTA = 35;
		  	}
		  	else shipTA = 0;
	
		  	if (moveU != moveD) {
		    	if(moveU) shipTZA = -25;
		    	else shipTZA = 25;
		  	}
		  	else shipTZA = 0;
	    
		  	// Eases 6 degrees per frame and snaps when within 6. For example, 0 to -35 goes -6,
		  	// -12 and on to -30, then -35, in 6 frames.
		  	if (abs(shipA - shipTA) <= turnAnimSpeed) shipA = shipTA;
		  	else if (shipA < shipTA) shipA += turnAnimSpeed;
		  	else if (shipA > shipTA) shipA -= turnAnimSpeed;
			  
		  	if (abs(shipZA - shipTZA) <= diveAnimSpeed) shipZA = shipTZA;
		  	else if (shipZA < shipTZA) shipZA += diveAnimSpeed;
		  	else if (shipZA > shipTZA) shipZA -= diveAnimSpeed;
			 
		  	// The roll is half the yaw, so the ship leans into turns.
		  	gl.glRotatef(shipA / 2, 0, 0, 1);
		  	gl.glRotatef(shipA, 0, 1, 0);
		  	gl.glRotatef(shipZA, -1, 0, 0);
		
		  	gl.glColor3f(0.6f, 0.6f, 0.6f);
		  	GLtriangle(0, 0, 0, -4, -2, 5, 4, -2, 5);
		
		  	gl.glColor3f(0.4f, 0.4f, 0.4f);
		  	GLrect(-4, -2, 5, 4, -4, 5);
		  	gl.glColor3f(0, 0.5f, 1);
		  	GLrect(-3, -2.5f, 6, -2, -3.5f, 6);
		  	GLrect(-0.5f, -2.5f, 6, 0.5f, -3.5f, 6);
		  	GLrect(2, -2.5f, 6, 3, -3.5f, 6);
		}
	  	
	  	gl.glPopMatrix();
	}
	
	/**
	 * A piece of the wrecked ship. It starts at the ship, flies outward at a random angle and
	 * speed, and spins on all three axes. t selects a blue square or a grey triangle.
	 */
	class shipChunk {
	  float x, y, sx, sy, sz, a, s, spinX, spinY, spinZ, x1, x2, x3, y1, y2, y3;
	  int t;
	
		shipChunk(int t) {
	    	this.t = t;
	    	x = 0;
	    	y = 0;
	    	a = random(TWO_PI);
	    	s = random(asplodeSpeed / 2, asplodeSpeed);
	    	sx = random(360);
	    	sy = random(360);
	    	sz = random(360);
	    	spinX = random(-chunkSpin, chunkSpin);
	    	spinY = random(-chunkSpin, chunkSpin);
	    	spinZ = random(-chunkSpin, chunkSpin);
	    	x1 = random(-shipChunkSize, shipChunkSize);
	    	x2 = random(-shipChunkSize, shipChunkSize);
	    	x3 = random(-shipChunkSize, shipChunkSize);
	    	y1 = random(-shipChunkSize, shipChunkSize);
	    	y2 = random(-shipChunkSize, shipChunkSize);
	    	y3 = random(-shipChunkSize, shipChunkSize);
		}
	  
		public void update() {  
	    	x = chaseX(x, a, s);
	    	y = chaseY(y, a, s);
	    	sx = (sx + spinX) % 360;
	    	sy = (sy + spinY) % 360;
	    	sz = (sz + spinZ) % 360;
	    	gl.glPushMatrix();
	    	gl.glTranslatef(x, y, 0);
	    	gl.glRotatef(sx, 1, 0, 0);
	    	gl.glRotatef(sy, 0, 1, 0);
	    	gl.glRotatef(sz, 0, 0, 1);
	    	switch(t) {
	    	
	    	case  0:
	      		gl.glColor3f(0, 0.5f, 1);
	      		GLrect(-1, -1, 1, 1);
	      		break;
	    	case  1:
	      		gl.glColor3f(0.6f, 0.6f, 0.6f);
	      		GLtriangle(x1, y1, 0, x2, y2, 0, x3, y3, 0);
	      		break;
	    	case  2:
	      		gl.glColor3f(0.4f, 0.4f, 0.4f);
	      		GLtriangle(x1, y1, 0, x2, y2, 0, x3, y3, 0);
	      		break;
	    	}
	    	gl.glPopMatrix();
		}
	}
	
	/**
	 * Draws the outline of the same sloped quad that the six-argument GLrect fills, with width-3
	 * lines.
	 */
	public void GLframe(float x1, float y1, float z1, float x2, float y2, float z2) {
		gl.glLineWidth(3);
		gl.glBegin(GL.GL_LINE_STRIP);
		gl.glVertex3f(x1, y1, z1);
		gl.glVertex3f(x2, y1, z1);
		gl.glVertex3f(x2, y2, z2);
		gl.glVertex3f(x1, y2, z2);
		gl.glVertex3f(x1, y1, z1);
		gl.glEnd();
	}
	
	// SHOTS
	int shotDist = 15, lastShot = 0, shotDelay = 100;  // shotDelay determines pause in between shots - lower for faster firing
	/**
	 * Shots move this far per frame plus the current flySpeed.
	 */
	float shotSpeed = 2;
	Vector shots = new Vector();
	Vector bursts = new Vector();
	
	public void shoot(int count) {
		// Limits the fire rate by wall-clock time, so holding space fires at most once every 100
		// ms.
		if (millis() - lastShot > shotDelay) {
			lastShot = millis();
			// The bank angle in degrees becomes radians with the sign flipped, so banking steers
			// the shots. The triple shot adds two more shots at ±22.5 degrees.
			float f = -shipA * TWO_PI / 360;
			shots.add(new shot(f));
			if (count == 3) {
				play(2);
				shots.add(new shot(f - QUARTER_PI / 2));
				shots.add(new shot(f + QUARTER_PI / 2));
			}
			else play(1);
		}
	}

	public void updateShots() {
		for (int i = 0; i < shots.size(); ++i) {
			((shot)shots.get(i)).update();
		}
		for (int i = 0; i < bursts.size(); ++i) {
			((burst)bursts.get(i)).update();
		}
	}

	class shot {
		float x, y, z, s, a, za;
		int timer;

		shot(float angle) {
			x = viewX * sliceScalar * widthScalar;
			y = viewY;
			z = viewZ;
			s = shotSpeed + flySpeed;
			// Subtracting HALF_PI makes angle 0 point toward lower rows, the direction of flight.
			// y then drops by s each frame and x does not change.
			a = angle - HALF_PI;
			// The pitch is converted to radians, so a diving ship's shots also move in z.
			za = shipZA * TWO_PI / 360;
			timer = shotDist;
		}
		
		/**
		 * Moves and draws the shot, then tests it. A shot lives for 16 updates. Hitting enemies or
		 * crystals doesn't stop it, and only terrain or the timer removes it.
		 */
		public void update() {
			x = chaseX(x, a, s);
			y = chaseY(y, a, s);
			z = chaseY(z, za, s);
			gl.glPushMatrix();
			gl.glColor3f(1, 1, 1);
			gl.glTranslatef(x, (y - viewY) * sliceScalar * depthScalar, z);
			gl.glRotatef(360 * tilt / TWO_PI, -1, 0, 0);
			gl.glRotatef(timer * 20, 0, 0, 1);
			
			// white rect with glow
			gl.glColor4f(1, 1, 1, 0.45f);
			GLrect(-2, -2, 2, 2);
	      	gl.glColor3f(1, 1, 1);
	      	GLrect(-1, -1, 1, 1);

			gl.glPopMatrix();
		
			timer--;
			
			if (timer < 0) {
				shots.remove(this);
			}
			else {  // checking for collisions
				for (int i = 0; i < enemies.size(); ++i) {
					// Hit tests convert x back into grid cells and use the ship's current viewZ
					// for depth.
					if (((enemy)enemies.get(i)).shotTest(round(x / (sliceScalar * widthScalar)), round(y), round(viewZ))) {
						play(4);
						for (int i1 = 0; i1 < 10; ++i1) {
							bursts.add(new burst(x, (y - viewY) * sliceScalar * depthScalar, z, 10, 0.5f));
						}
						((enemy)enemies.get(i)).shotHit();
					}
				}
				
				for (int i = 0; i < powerups.size(); ++i) {
					if (((powerup)powerups.get(i)).shotTest(round(x / (sliceScalar * widthScalar)), round(y), round(viewZ))) {
						play(4);
						for (int i1 = 0; i1 < 25; ++i1) {
							bursts.add(new burst(x, (y - viewY) * sliceScalar * depthScalar, z, 10, 0.5f));
						}
						((powerup)powerups.get(i)).shotHit();
					}
				}
				
				// Terrain is checked one shotSpeed ahead in rows. A hit makes 10 bursts and
				// removes the shot.
				if (collisionMap[constrain(round(x / (sliceScalar * widthScalar)), 0, mapW - 1)][constrain(round(y + shotSpeed), 0, mapH - 1)][constrain(abs(round(viewZ)), 0, mapZ - 1)]) {
					play(4);
					for (int i = 0; i < 10; ++i) {
						bursts.add(new burst(x, (y - viewY) * sliceScalar * depthScalar, z, 10, 0.5f));
					}
					shots.remove(this);
				}
			}
		}
	}
	
	/**
	 * A short-lived spark. It is fixed at the position it was given, which is already relative to
	 * viewY when created, and it moves outward along angle a by a random speed from speed to 3
	 * times speed.
	 */
	class burst {
		float xPos, yPos, zPos, x, y, s, a;
		int timer;
		
		burst(float xPos, float yPos, float zPos, int timer, float speed) {
			a = random(TWO_PI);
			x = 0;
			y = 0;
			this.xPos = xPos;
			this.yPos = yPos;
			this.zPos = zPos;
			s = random(speed, speed * 3);
			this.timer = timer;
		}
		
		public void update() {
			x = chaseX(x, a, s);
			y = chaseY(y, a, s);
			gl.glPushMatrix();
			gl.glTranslatef(xPos, yPos, zPos);
			gl.glRotatef(360 * tilt / TWO_PI, -1, 0, 0);
			gl.glRotatef(a * 360 / TWO_PI, 0, 0, 1);
			gl.glTranslatef(x, y, 0);			
			
			// white rect with glow
			gl.glColor4f(1, 1, 1, 0.45f);
			GLrect(-1, -1, 1, 1);
	      	gl.glColor3f(1, 1, 1);
	      	GLrect(-0.5f, -0.5f, 0.5f, 0.5f);
		
			gl.glPopMatrix();
			timer--;
			// Removes itself after timer frames. updateShots walks the Vector by index in the same
			// way as the other update loops.
			if (timer <= 0) bursts.remove(this);
		}
	}
	
	/**
	 * One step in polar form. For example, angle -HALF_PI with dist 2.5 moves pos by -2.5.
	 */
	public float chaseY(float pos, float angle, float dist) {
	  return pos + dist * sin(angle);
	}
	 
	public float chaseX(float pos, float angle, float dist) {
	  return pos + dist * cos(angle);
	}
	
	/**
	 * Cells still at 0 get a floor of 0.5 to 0.6 before noise is added to every cell. Each row
	 * then becomes a triangle strip that alternates the terrain top with a base at -20, with
	 * padding points 50 columns past each side. That is 604 points in all, matching the array size
	 * in slice.
	 */
	public void getSlices() {
		getNoiseMap();
		
		for (int y = 0; y < mapH; ++y) {
			for (int x = 0; x < mapW; ++x) {
				if (grids[x][y] == 0) {
					grids[x][y] = random(0.5f, 0.6f);
				}
				grids[x][y] += (noiseMap[x][y] * noiseScalar);
			}
		}
		
		slices = new slice[mapH];
		
		for (int y = 0; y < mapH; ++y) {
			slices[y] = new slice(y);
			slices[y].addPoint(0, maxR);
			slices[y].addPoint(-50, -20);
			for (int x = 0; x < mapW; ++x) {
				slices[y].addPoint(x, grids[x][y]);
				slices[y].addPoint(x, -20);
			}
			slices[y].addPoint(mapW + 50, maxR);
			slices[y].addPoint(mapW + 50, -20);
		}
		slicedUp = true;
	}
	
	/**
	 * One row's cross-section. addPoint fills points in order, and each call also marks the
	 * collision cells under that point.
	 */
	class slice {
		   
		PVector[] points; 
		PVector[] topPoints;
		int x, y;
		int pointCounter, backCounter;
		float fillC;

		slice (int y) {
			// Sized for the two padding points at each end plus two points per column, the exact
			// number getSlices adds.
			points = new PVector[mapW * 2 + 4];
			this.y = y;
			pointCounter = 0;
			backCounter = points.length - 1;
		}
		  
		public void addPoint (int px, float py) {
			// x is scaled by 5 and height by 10, so a height of 3.4 becomes 34 units.
			points[pointCounter] = new PVector(px * sliceScalar * widthScalar, py * sliceScalar * heightScalar);
			for (int z = 0; z < mapZ; ++z) {
				// A layer z is solid when the scaled height is at least mapZ - z. A height of 3.4
				// (34 units) fills z 46 to 79, and a height of 8 or more fills every layer. Base
				// points at -20 never mark anything. Padding points are skipped because their x is
				// outside 0..mapW-1, but the first point (0, maxR) fills column 0.
				if (px >= 0 && px < mapW && points[pointCounter].y >= mapZ - z) collisionMap[px][y][z] = true; 
			}
			++pointCounter;
		}
	}
	
	/**
	 * Raises cells within radius of the centre to radius minus distance, plus or minus noiseVal,
	 * keeping any higher existing value. A cell 3 away in a radius-10 spire gets about 7.
	 * Out-of-range cells are clamped onto the border rows and columns.
	 */
	public void drawCircle (int cx, int cy, int radius, int amount) {		
		for (int y = cy - radius; y <= cy + radius; ++y) {
			for (int x = cx - radius; x <= cx + radius; ++x) {
				if (dist(cx, cy, x, y) <= radius) grids[constrain(x, 0, mapW - 1)][constrain(y, 0, mapH - 1)] = max((radius - (dist(cx, cy, x, y) + random(-noiseVal, noiseVal))), grids[constrain(x, 0, mapW - 1)][constrain(y, 0, mapH - 1)]);
			}
		}
	}

	Vector messages = new Vector();
	
	// align: 0 = left, 1 = center, 2 = right
	public void write(String text, float x, float y, float scale, int align) {
		// Lower-casing here matters because drawLetter only has lower-case glyphs.
		String lower = text.toLowerCase();
		gl.glPushMatrix();
		noStroke();
		gl.glTranslatef(x, y, 0);
		gl.glScalef(scale, scale, scale);
		// Left alignment starts at x. Right and centre alignment shift left by the whole or half
		// of textLength. The -2.5 centres the 5-unit-tall glyphs vertically.
		if (align == 0) gl.glTranslatef(0, -2.5f, 0);
		else {
			float textLength = textLength(lower);
			if (align == 2) gl.glTranslatef(-textLength, -2.5f, 0);
			else if (align == 1) gl.glTranslatef(-textLength / 2, -2.5f, 0);
		}
		for (int i = 0; i < lower.length(); ++i) drawLetter(lower.charAt(i));
		gl.glPopMatrix();
	}
	
	public void updateMessages() {
		for (int i = 0; i < messages.size(); ++i) ((message)messages.get(i)).update();
	}
	
	/**
	 * With clear set, only the newest message is kept, so a new one replaces any that are still
	 * fading.
	 */
	public void showMessage(String text, boolean clear) {
		if (clear) messages.clear();
		messages.add(new message(0, 0, text));
	}
	
	class message {
		float x, y, l, t;
		String c;
		
		message(float x, float y, String c) {
			this.c = c;
			l = textLength(this.c) * 3;
			t = 1;
			this.x = x;
			this.y = y;
		}
		
		public void update() {
			gl.glColor4f(1, 1, 1, t);
			write(c, x, y, 3, 1);
			// Alpha falls by 0.015 per frame, so a message lasts about 67 frames.
			t -= 0.015f;
			if (t <= 0) messages.remove(this);
		}
	}
	
	/**
	 * Estimates width by character class: 3 for narrow, 4 for medium, 6 for wide, 5 for the rest,
	 * plus 1. For example, "level 1" has three narrow, one medium and three others, giving
	 * 9+4+15+1 = 29.
	 */
	public float textLength(String s) {
		int narrowCount = count(s, "l1.,:'!");  // 3
		int mediumCount = count(s, "itTI ()[]");  // 4
		int wideCount = count(s, "MWmw");  // 6
		return (narrowCount * 3) + (mediumCount * 4) + (wideCount * 6) + ((s.length() - (narrowCount + mediumCount + wideCount)) * 5) + 1;
	}
	
	/**
	 * Counts characters of s that appear in chars. A character listed twice in chars would be
	 * counted twice.
	 */
	public int count(String s, String chars) {
		int n = 0;
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			for (int j = 0; j < chars.length(); ++j) {
				if (c == chars.charAt(j)) n++;
			}
		}
		return n;
	}
	
	/**
	 * Glyphs are unit rectangles on a grid 5 rows tall, with y growing downward after the
	 * 180-degree flip. After drawing, the cursor moves right by f. A character with no case, such
	 * as a space, draws nothing and still moves 5.
	 */
	public void drawLetter(char c) {
		float f = 5;
		switch (c) {
			case 'a':
				GLrect(0, 0, 1, 5);
				GLrect(1, 0, 3, 1);
				GLrect(3, 0, 4, 5);
				GLrect(1, 2, 3, 3);
				break;
			case 'b':
				GLrect(0, 0, 1, 5);
				GLrect(1, 0, 2, 1);
				GLrect(2, 0, 3, 2);
				GLrect(1, 2, 4, 3);
				GLrect(3, 3, 4, 4);
				GLrect(1, 4, 4, 5);
				break;
			case 'c':
				GLrect(0, 0, 1, 5);
				GLrect(1, 0, 4, 1);
				GLrect(1, 4, 4, 5);
				break;
			case 'd':
				GLrect(0, 0, 1, 5);
				GLrect(1, 0, 3, 1);
				GLrect(3, 1, 4, 4);
				GLrect(1, 4, 3, 5);
				break;
			case 'e':
				GLrect(0, 0, 1, 5);
				GLrect(1, 4, 4, 5);
				GLrect(1, 2, 4, 3);
				GLrect(1, 0, 4, 1);
				break;
			case 'f':
				GLrect(0, 0, 1, 5);
				GLrect(1, 0, 4, 1);
				GLrect(1, 2, 4, 3);
				break;
			case 'g':
				GLrect(0, 0, 1, 5);
				GLrect(1, 4, 3, 5);
				GLrect(3, 2, 4, 5);
				GLrect(2, 2, 3, 3);
				GLrect(1, 0, 4, 1);
				break;
			case 'h':
				GLrect(0, 0, 1, 5);
				GLrect(1, 2, 3, 3);
				GLrect(3, 0, 4, 5);
				break;
			case 'i':
				GLrect(0, 0, 3, 1);
				GLrect(1, 1, 2, 4);
				GLrect(0, 4, 3, 5);
				f = 4;
				break;
			case 'j':
				GLrect(0, 3, 1, 5);
				GLrect(1, 4, 4, 5);
				GLrect(3, 0, 4, 4);
				break;
			case 'k':
				GLrect(0, 0, 1, 5);
				GLrect(1, 2, 3, 3);
				GLrect(3, 0, 4, 2);
				GLrect(3, 3, 4, 5);
				break;
			case 'l':
				GLrect(0, 0, 1, 5);
				GLrect(1, 4, 4, 5);
				break;
			case 'm':
				GLrect(0, 0, 1, 5);
				GLrect(1, 0, 5, 1);
				GLrect(4, 1, 5, 5);
				GLrect(2, 1, 3, 5);
				f = 6;
				break;
			case 'n':
				GLrect(0, 0, 1, 5);
				GLrect(1, 1, 2, 2);
				GLrect(2, 2, 3, 3);
				GLrect(3, 0, 4, 5);
				break;
			case 'o':
				GLrect(0, 0, 1, 5);
				GLrect(1, 4, 3, 5);
				GLrect(3, 0, 4, 5);
				GLrect(1, 0, 3, 1);
				break;
			case 'p':
				GLrect(0, 0, 1, 5);
				GLrect(1, 0, 3, 1);
				GLrect(3, 0, 4, 3);
				GLrect(1, 2, 3, 3);
				break;
			case 'q':
				GLrect(0, 0, 1, 5);
				GLrect(1, 0, 4, 1);
				GLrect(3, 1, 4, 5);
				GLrect(1, 4, 3, 5);
				GLrect(2, 3, 3, 4);
				break;
			case 'r':
				GLrect(0, 0, 1, 5);
				GLrect(1, 0, 3, 1);
				GLrect(3, 0, 4, 3);
				GLrect(1, 2, 3, 3);
				GLrect(2, 3, 3, 5);
				GLrect(3, 4, 4, 5);
				break;
			case 's':
				GLrect(0, 0, 4, 1);
				GLrect(0, 1, 1, 2);
				GLrect(0, 2, 4, 3);
				GLrect(3, 3, 4, 4);
				GLrect(0, 4, 4, 5);
				break;
			case 't':
				GLrect(0, 0, 3, 1);
				GLrect(1, 1, 2, 5);
				f = 4;
				break;
			case 'u':
				GLrect(0, 0, 1, 5);
				GLrect(1, 4, 3, 5);
				GLrect(3, 0, 4, 5);
				break;
			case 'v':
				GLrect(0, 0, 1, 4);
				GLrect(1, 4, 2, 5);
				GLrect(2, 2, 3, 4);
				GLrect(3, 0, 4, 2);
				break;
			case 'w':
				GLrect(0, 0, 1, 5);
				GLrect(1, 4, 4, 5);
				GLrect(4, 0, 5, 5);
				GLrect(2, 0, 3, 4);
				f = 6;
				break;
			case 'x':
				GLrect(0, 0, 1, 2);
				GLrect(1, 2, 3, 3);
				GLrect(3, 0, 4, 2);
				GLrect(3, 3, 4, 5);
				GLrect(0, 3, 1, 5);
				break;
			case 'y':
				GLrect(0, 0, 1, 2);
				GLrect(0, 2, 3, 3);
				GLrect(3, 0, 4, 5);
				GLrect(0, 4, 3, 5);
				break;
			case 'z':
				GLrect(0, 0, 4, 1);
				GLrect(3, 1, 4, 2);
				GLrect(1, 2, 3, 3);
				GLrect(0, 3, 1, 5);
				GLrect(1, 4, 4, 5);
				break;
			case '1':
				GLrect(0, 0, 1, 1);
				GLrect(1, 0, 2, 5);
				f = 3;
				break;
			case '2':
				GLrect(0, 0, 4, 1);
				GLrect(3, 1, 4, 2);
				GLrect(0, 2, 4, 3);
				GLrect(0, 3, 1, 4);
				GLrect(0, 4, 4, 5);
				break;
			case '3':
				GLrect(0, 0, 4, 1);
				GLrect(3, 1, 4, 4);
				GLrect(0, 4, 4, 5);
				GLrect(0, 2, 3, 3);
				break;
			case '4':
				GLrect(0, 0, 1, 3);
				GLrect(1, 2, 3, 3);
				GLrect(3, 0, 4, 5);
				break;
			case '5':
				GLrect(0, 0, 4, 1);
				GLrect(0, 1, 1, 2);
				GLrect(0, 2, 4, 3);
				GLrect(3, 3, 4, 4);
				GLrect(0, 4, 4, 5);
				break;
			case '6':
				GLrect(0, 0, 3, 1);
				GLrect(0, 1, 1, 5);
				GLrect(1, 4, 4, 5);
				GLrect(3, 2, 4, 4);
				GLrect(1, 2, 3, 3);
				break;
			case '7':
				GLrect(0, 0, 4, 1);
				GLrect(3, 1, 4, 2);
				GLrect(2, 2, 3, 3);
				GLrect(1, 3, 2, 5);
				break;
			case '8':
				GLrect(0, 0, 4, 1);
				GLrect(0, 1, 1, 4);
				GLrect(0, 4, 4, 5);
				GLrect(3, 1, 4, 4);
				GLrect(1, 2, 3, 3);
				break;
			case '9':
				GLrect(0, 0, 4, 1);
				GLrect(0, 1, 1, 2);
				GLrect(0, 2, 3, 3);
				GLrect(3, 1, 4, 5);
				GLrect(1, 4, 3, 5);
				break;
			case '0':
				GLrect(0, 0, 4, 1);
				GLrect(0, 4, 4, 5);
				GLrect(0, 1, 1, 4);
				GLrect(3, 1, 4, 4);
				break;
			case ',':
				GLrect(1, 3, 2, 5);
				GLrect(0, 5, 1, 6);
				f = 3;
				break;
			case ':':
				GLrect(1, 1, 2, 2);
				GLrect(1, 3, 2, 4);
				f = 3;
				break;
			case '-':
				GLrect(0, 2, 4, 3);
				break;
			case '.':
				GLrect(1, 4, 2, 5);
				f = 3;
				break;
			case '!':
				GLrect(1, 0, 2, 3);
				GLrect(1, 4, 2, 5);
				f = 3;
				break;
			case '/':
				GLrect(0, 4, 1, 5);
				GLrect(1, 2, 2, 4);
				GLrect(2, 1, 3, 3);
				GLrect(3, 0, 4, 1);				
				break;
			case '?':
				GLrect(0, 0, 3, 1);
				GLrect(3, 1, 4, 2);
				GLrect(1, 2, 3, 3);
				GLrect(1, 4, 2, 5);
				break;
			case '\'':
				GLrect(1, 0, 2, 2);
				f = 3;
				break;
			case '(':
				GLrect(2, 0, 3, 1);
				GLrect(1, 1, 2, 4);
				GLrect(2, 4, 3, 5);
				f = 4;
				break;
			case ')':
				GLrect(1, 0, 2, 1);
				GLrect(2, 1, 3, 4);
				GLrect(1, 4, 2, 5);
				f = 4;
				break;
			case '=':
				GLrect(0, 1, 4, 2);
				GLrect(0, 3, 4, 4);
				break;
			case '[':
				GLrect(2, 0, 3, 1);
				GLrect(1, 0, 2, 5);
				GLrect(2, 4, 3, 5);
				f = 4;
				break;
			case ']':
				GLrect(1, 0, 2, 1);
				GLrect(2, 0, 3, 5);
				GLrect(1, 4, 2, 5);
				f = 4;
				break;
		}
	    gl.glTranslatef(f, 0, 0);
	}
	
	public static void main(String args[]) {
		// Starts the applet by class name, with a grey window background.
		PApplet.main(new String[] { "--bgcolor=#c0c0c0", "CrystalCave" });
	}
}
