/*
 * Stand-in for Processing 1.x's OpenGL renderer: the sketch only takes its gl field.
 */
package processing.opengl;

import javax.media.opengl.GL;

public class PGraphicsOpenGL {

	public GL gl;
}
