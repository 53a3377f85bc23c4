/*
 * Declares an empty class with no fields or methods of its own.
 */
package org.cocos2dx.javascript;

public class NativeDemoRender {
}
