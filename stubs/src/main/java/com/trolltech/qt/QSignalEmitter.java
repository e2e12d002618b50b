// Stand-in for Qt Jambi 4 (headless, see README): QSignalEmitter with its signal classes.
package com.trolltech.qt;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Signals are direct connections: emit calls the receivers in connection order on the emitting
 * thread. A slot string "name(Type,...)" names a method (any access, static too) of the receiver's
 * class or its superclasses with that name and parameter count, or else a signal field of that name.
 */
public class QSignalEmitter {
	private final List<AbstractSignal> signals = new CopyOnWriteArrayList<AbstractSignal>();
	private boolean signalsBlocked;

	public final boolean blockSignals(boolean block) {
		boolean old = signalsBlocked;
		signalsBlocked = block;
		return old;
	}

	public final boolean signalsBlocked() {
		return signalsBlocked;
	}

	/** Disconnects every signal of this object. */
	public final void disconnect() {
		for (AbstractSignal signal : signals)
			signal.disconnect();
	}

	/** Disconnects every signal of this object from the receiver. */
	public final void disconnect(Object receiver) {
		for (AbstractSignal signal : signals)
			signal.disconnect(receiver);
	}

	private static final class Connection {
		final Object receiver;
		final Method method;
		final AbstractSignal signal;

		Connection(Object receiver, Method method, AbstractSignal signal) {
			this.receiver = receiver;
			this.method = method;
			this.signal = signal;
		}
	}

	public abstract class AbstractSignal {
		private final int argCount;
		private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();

		AbstractSignal(int argCount) {
			this.argCount = argCount;
			signals.add(this);
		}

		/**
		 * Each connection made here is direct, even when the receiver is a QObject living on
		 * another thread; Qt Jambi's default auto connection would queue the call to that thread's
		 * event loop instead, and it also offers connect overloads that take a connection type.
		 */
		public final void connect(Object receiver, String method) {
			if (receiver == null)
				throw new NullPointerException("receiver");
			Method m = findSlot(receiver.getClass(), method);
			if (m != null) {
				connections.add(new Connection(receiver, m, null));
				return;
			}
			AbstractSignal target = findSignal(receiver, method);
			// A slot or signal that cannot be found ends in a plain RuntimeException in this stub,
			// where Qt Jambi throws its QNoSuchSlotException.
			if (target == null)
				throw new RuntimeException("Slot not found: " + receiver.getClass().getName() + "." + method);
			connect(target);
		}

		public final void connect(AbstractSignal signal) {
			connections.add(new Connection(signal.owner(), null, signal));
		}

		public final boolean disconnect() {
			boolean any = !connections.isEmpty();
			connections.clear();
			return any;
		}

		public final boolean disconnect(Object receiver) {
			List<Connection> gone = new ArrayList<Connection>();
			for (Connection c : connections) {
				if (c.receiver == receiver)
					gone.add(c);
			}
			return connections.removeAll(gone);
		}

		public final boolean disconnect(Object receiver, String method) {
			if (method == null)
				return disconnect(receiver);
			Method m = receiver == null ? null : findSlot(receiver.getClass(), method);
			AbstractSignal target = m != null || receiver == null ? null : findSignal(receiver, method);
			List<Connection> gone = new ArrayList<Connection>();
			for (Connection c : connections) {
				if (c.receiver == receiver && (m != null ? m.equals(c.method) : target != null && c.signal == target))
					gone.add(c);
			}
			return connections.removeAll(gone);
		}

		public final boolean disconnect(AbstractSignal signal) {
			List<Connection> gone = new ArrayList<Connection>();
			for (Connection c : connections) {
				if (c.signal == signal)
					gone.add(c);
			}
			return connections.removeAll(gone);
		}

		final QSignalEmitter owner() {
			return QSignalEmitter.this;
		}

		private final ThreadLocal<Boolean> emitting = new ThreadLocal<Boolean>();

		/**
		 * A signal emitted again from one of its own receivers on the same thread is ignored; the
		 * desktop relies on it (ConfigurationSectionButton.press -> ConfigurationWidget.showSection
		 * -> the same button's click()).
		 */
		final void emitArgs(Object... args) {
			if (emitting.get() != null)
				return;
			emitting.set(Boolean.TRUE);
			try {
				emitConnections(args);
			} finally {
				emitting.remove();
			}
		}

		private void emitConnections(Object... args) {
			if (signalsBlocked)
				return;
			for (Connection c : connections) {
				if (c.receiver instanceof QtJambiObject && ((QtJambiObject) c.receiver).nativePointer() == null) {
					connections.remove(c);
					continue;
				}
				if (c.signal != null) {
					Object[] targetArgs = new Object[c.signal.argCount];
					System.arraycopy(args, 0, targetArgs, 0, targetArgs.length);
					c.signal.emitArgs(targetArgs);
					continue;
				}
				Object[] slotArgs = new Object[c.method.getParameterTypes().length];
				System.arraycopy(args, 0, slotArgs, 0, slotArgs.length);
				try {
					c.method.invoke(c.receiver, slotArgs);
				} catch (InvocationTargetException e) {
					Throwable cause = e.getCause();
					if (cause instanceof RuntimeException)
						throw (RuntimeException) cause;
					if (cause instanceof Error)
						throw (Error) cause;
					throw new RuntimeException(cause);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}

		private Method findSlot(Class<?> type, String signature) {
			String name = slotName(signature);
			String[] params = slotParams(signature);
			if (params.length > argCount)
				return null;
			Method found = null;
			for (Class<?> c = type; c != null && found == null; c = c.getSuperclass()) {
				for (Method m : c.getDeclaredMethods()) {
					if (m.isBridge() || !m.getName().equals(name) || m.getParameterTypes().length != params.length)
						continue;
					if (found == null || typesMatch(m, params))
						found = m;
				}
			}
			if (found != null)
				found.setAccessible(true);
			return found;
		}

		private AbstractSignal findSignal(Object receiver, String signature) {
			String name = slotName(signature);
			if (slotParams(signature).length > argCount)
				return null;
			for (Class<?> c = receiver.getClass(); c != null; c = c.getSuperclass()) {
				try {
					Field f = c.getDeclaredField(name);
					if (AbstractSignal.class.isAssignableFrom(f.getType())) {
						f.setAccessible(true);
						return (AbstractSignal) f.get(receiver);
					}
				} catch (NoSuchFieldException e) {
					// look in the superclass
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
			return null;
		}
	}

	private static String slotName(String signature) {
		int paren = signature.indexOf('(');
		return (paren < 0 ? signature : signature.substring(0, paren)).trim();
	}

	private static String[] slotParams(String signature) {
		int open = signature.indexOf('(');
		int close = signature.lastIndexOf(')');
		if (open < 0 || close < open)
			return new String[0];
		String inner = signature.substring(open + 1, close).trim();
		if (inner.isEmpty())
			return new String[0];
		List<String> params = new ArrayList<String>();
		int depth = 0;
		int start = 0;
		for (int i = 0; i < inner.length(); i++) {
			char ch = inner.charAt(i);
			if (ch == '<')
				depth++;
			else if (ch == '>')
				depth--;
			else if (ch == ',' && depth == 0) {
				params.add(inner.substring(start, i).trim());
				start = i + 1;
			}
		}
		params.add(inner.substring(start).trim());
		return params.toArray(new String[params.size()]);
	}

	private static boolean typesMatch(Method m, String[] params) {
		Class<?>[] types = m.getParameterTypes();
		for (int i = 0; i < types.length; i++) {
			String p = params[i];
			int lt = p.indexOf('<');
			if (lt >= 0)
				p = p.substring(0, lt);
			p = p.substring(p.lastIndexOf('.') + 1).trim();
			if (!types[i].getSimpleName().equals(p))
				return false;
		}
		return true;
	}

	public final class Signal0 extends AbstractSignal {
		public Signal0() {
			super(0);
		}

		public void emit() {
			emitArgs();
		}
	}

	public final class Signal1<A> extends AbstractSignal {
		public Signal1() {
			super(1);
		}

		public void emit(A a) {
			emitArgs(a);
		}
	}

	public final class Signal2<A, B> extends AbstractSignal {
		public Signal2() {
			super(2);
		}

		public void emit(A a, B b) {
			emitArgs(a, b);
		}
	}

	public final class Signal3<A, B, C> extends AbstractSignal {
		public Signal3() {
			super(3);
		}

		public void emit(A a, B b, C c) {
			emitArgs(a, b, c);
		}
	}

	public final class Signal4<A, B, C, D> extends AbstractSignal {
		public Signal4() {
			super(4);
		}

		public void emit(A a, B b, C c, D d) {
			emitArgs(a, b, c, d);
		}
	}

	public final class Signal5<A, B, C, D, E> extends AbstractSignal {
		public Signal5() {
			super(5);
		}

		public void emit(A a, B b, C c, D d, E e) {
			emitArgs(a, b, c, d, e);
		}
	}

	public final class Signal6<A, B, C, D, E, F> extends AbstractSignal {
		public Signal6() {
			super(6);
		}

		public void emit(A a, B b, C c, D d, E e, F f) {
			emitArgs(a, b, c, d, e, f);
		}
	}

	public final class Signal7<A, B, C, D, E, F, G> extends AbstractSignal {
		public Signal7() {
			super(7);
		}

		public void emit(A a, B b, C c, D d, E e, F f, G g) {
			emitArgs(a, b, c, d, e, f, g);
		}
	}

	public final class Signal8<A, B, C, D, E, F, G, H> extends AbstractSignal {
		public Signal8() {
			super(8);
		}

		public void emit(A a, B b, C c, D d, E e, F f, G g, H h) {
			emitArgs(a, b, c, d, e, f, g, h);
		}
	}

	public final class Signal9<A, B, C, D, E, F, G, H, I> extends AbstractSignal {
		public Signal9() {
			super(9);
		}

		public void emit(A a, B b, C c, D d, E e, F f, G g, H h, I i) {
			emitArgs(a, b, c, d, e, f, g, h, i);
		}
	}
}
