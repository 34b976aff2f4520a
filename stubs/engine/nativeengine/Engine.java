/*
 * Stand-in for the game's native engine (C++, not in this repository). Robolectric routes the
 * native methods of FishParty's classes here (see robolectric.properties); each call is recorded
 * in Engine.calls.
 */
package nativeengine;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * The calls the engine received, in order, and the values only the engine holds, which a run or
 * test puts here.
 */
public class Engine {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	public static String seastarPlusUrl;
	public static String userId;
	public static final Map<String, String> gameConfig = Collections.synchronizedMap(new HashMap<String, String>());

	static void record(String name, Object... args) {
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			call.append(i > 0 ? ", " : "").append(args[i]);
		}
		calls.add(call.append(')').toString());
	}

	/**
	 * A GL10 that records each call as "gl.name(args)": Robolectric never runs the GL thread, so a
	 * run hands this to the renderer in its place.
	 */
	public static GL10 gl() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						record("gl." + method.getName(), args == null ? new Object[0] : args);
						// glGetString gives null here, unlike a real GL10 context; every int
						// result is 0.
						return method.getReturnType() == int.class ? 0 : null;
					}
				});
	}
}
