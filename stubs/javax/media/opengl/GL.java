/*
 * Stand-in for JOGL 1's javax.media.opengl.GL, whose only Linux natives are 32-bit x86.
 * It holds just the members the sketch calls and hands each one on to JOGL 2's GL2;
 * the *ARB buffer calls go to their core equivalents.
 */
package javax.media.opengl;

import java.nio.Buffer;

import com.jogamp.opengl.GL2;

/**
 * A class wrapping a GL2 in this stub, whereas JOGL 1's GL is an interface with far more members.
 */
public class GL {

	public static final int GL_ARRAY_BUFFER_ARB = GL2.GL_ARRAY_BUFFER;
	public static final int GL_STATIC_DRAW_ARB = GL2.GL_STATIC_DRAW;
	public static final int GL_COLOR_ARRAY = GL2.GL_COLOR_ARRAY;
	public static final int GL_VERTEX_ARRAY = GL2.GL_VERTEX_ARRAY;
	public static final int GL_DEPTH_TEST = GL2.GL_DEPTH_TEST;
	public static final int GL_FLOAT = GL2.GL_FLOAT;
	public static final int GL_LINE_STRIP = GL2.GL_LINE_STRIP;
	public static final int GL_TRIANGLES = GL2.GL_TRIANGLES;
	public static final int GL_TRIANGLE_STRIP = GL2.GL_TRIANGLE_STRIP;
	public static final int GL_MODELVIEW = GL2.GL_MODELVIEW;
	public static final int GL_PROJECTION = GL2.GL_PROJECTION;

	final GL2 gl;

	public GL(GL2 gl) {
		this.gl = gl;
	}

	public void glBegin(int mode) { gl.glBegin(mode); }
	public void glEnd() { gl.glEnd(); }
	public void glVertex3f(float x, float y, float z) { gl.glVertex3f(x, y, z); }
	public void glColor3f(float r, float g, float b) { gl.glColor3f(r, g, b); }
	public void glColor4f(float r, float g, float b, float a) { gl.glColor4f(r, g, b, a); }
	public void glLineWidth(float width) { gl.glLineWidth(width); }

	public void glEnable(int cap) { gl.glEnable(cap); }
	public void glDisable(int cap) { gl.glDisable(cap); }
	public void glEnableClientState(int array) { gl.glEnableClientState(array); }

	public void glMatrixMode(int mode) { gl.glMatrixMode(mode); }
	public void glLoadIdentity() { gl.glLoadIdentity(); }
	public void glPushMatrix() { gl.glPushMatrix(); }
	public void glPopMatrix() { gl.glPopMatrix(); }
	public void glRotatef(float angle, float x, float y, float z) { gl.glRotatef(angle, x, y, z); }
	public void glScalef(float x, float y, float z) { gl.glScalef(x, y, z); }
	public void glTranslatef(float x, float y, float z) { gl.glTranslatef(x, y, z); }

	public void glGenBuffersARB(int n, int[] buffers, int offset) { gl.glGenBuffers(n, buffers, offset); }
	public void glDeleteBuffers(int n, int[] buffers, int offset) { gl.glDeleteBuffers(n, buffers, offset); }
	public void glBindBufferARB(int target, int buffer) { gl.glBindBuffer(target, buffer); }
	public void glBufferDataARB(int target, int size, Buffer data, int usage) { gl.glBufferData(target, size, data, usage); }
	public void glColorPointer(int size, int type, int stride, long offset) { gl.glColorPointer(size, type, stride, offset); }
	public void glVertexPointer(int size, int type, int stride, long offset) { gl.glVertexPointer(size, type, stride, offset); }
	public void glDrawArrays(int mode, int first, int count) { gl.glDrawArrays(mode, first, count); }
}
