/*
 * Stand-in for JOGL 1's javax.media.opengl.glu.GLUquadric: it carries the JOGL 2 quadric
 * that the GLU stand-in hands on.
 */
package javax.media.opengl.glu;

public class GLUquadric {

	final com.jogamp.opengl.glu.GLUquadric quadric;

	GLUquadric(com.jogamp.opengl.glu.GLUquadric quadric) {
		this.quadric = quadric;
	}
}
