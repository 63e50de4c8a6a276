package com.amazon.whisperlink.thrift;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Default invocation handler used to stub calls that can be super classed to handle Object methods
 *
 */
public class ObjectInvocationHandler implements InvocationHandler {

	/**
	 * Offset added to the handler's hash so the proxy's hash differs from the handler's own.
	 */
	private static final int MAGIC = 124;
	
	public int objHashCode(Object proxy) {
		return this.hashCode() + MAGIC;
	}

	/**
	 * Identity comparison. Two proxies sharing one handler are still unequal.
	 */
	public boolean objEquals(Object proxy, Object obj) {
		return proxy == obj;
	}

	/**
	 * Creates a new proxy with the same interfaces that shares the same handler, so the clone's
	 * state is not independent.
	 */
	protected Object objClone(Object proxy) throws CloneNotSupportedException {
		return Proxy.newProxyInstance(proxy.getClass().getClassLoader(),
                proxy.getClass().getInterfaces(),
                Proxy.getInvocationHandler(proxy));
	}
	
	public String objToString(Object proxy) {
		return proxy.getClass().getName();
	}

	//optionally override this
	protected void objFinalize(Object proxy) throws Throwable {
	
	}
	
	/**
	 * Only methods whose name and parameter types match a method declared on Object are accepted.
	 * Every interface method is rejected, so subclasses must override this to serve them.
	 */
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();
			
		//check if Object has this method
		//if not, reject the call
		try {
			// This check also rejects overloads, such as equals with other parameter types, before
			// the name dispatch below.
			Object.class.getDeclaredMethod(name, method.getParameterTypes());
		}
		catch(NoSuchMethodException e) {
			throw new UnsupportedOperationException("Bad Method Call:" + name);
		}			
		
		//we now know its a defined method, which could throw an exception when called
		if (name.equals("hashCode")) {
			return objHashCode(proxy);
		}
		else if (name.equals("equals")) {
			return objEquals(proxy, args[0]);
		}
		else if (name.equals("clone")) {
			return objClone(proxy);
		}
		else if (name.equals("toString")) {
			return objToString(proxy);
		}
		else if (name.equals("finalize")) {
			objFinalize(proxy);
			return null;
		}
		throw new UnsupportedOperationException("Bad Method Call:" + name);
	}
}
