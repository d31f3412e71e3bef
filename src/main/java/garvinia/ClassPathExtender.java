/*
 * Adds a file or URL to the system class loader's search path at runtime. addFile only logs
 * whether the file exists and tries to add it either way. Each entry point returns false after
 * printing the error.
 */
package garvinia;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

public class ClassPathExtender {

public static boolean addFile(String s) {
    File f = new File(s);
    return addFile(f);
}

public static boolean addFile(File f) {

  if (f.exists())
    System.out.println ("Loading: "+f.getAbsolutePath());
  else
    System.err.println ("Could not load: "+f.getAbsolutePath());

  try {
        return addURL(f.toURI().toURL());
    } catch (Exception e) {
        e.printStackTrace();
        return false;
    }
}

public static boolean addURL(URL u) {
    ClassLoader loader = ClassLoader.getSystemClassLoader();
    Class<?> sysclass = URLClassLoader.class;

    try {
        // Since Java 9 the system class loader is not a URLClassLoader, so this path returns false
        // there.
        if (!(loader instanceof URLClassLoader)) {
            System.err.println ("Could not load: "+u+" (system class loader is not a URLClassLoader)");
            return false;
        }
        URLClassLoader sysloader = (URLClassLoader)loader;
        Method method = sysclass.getDeclaredMethod("addURL",new Class[]{URL.class});
        // addURL is protected, hence reflection with setAccessible.
        method.setAccessible(true);
        method.invoke(sysloader,new Object[]{ u });
        return true;
    } catch (Throwable t) {
        t.printStackTrace();
        return false;
    }
}

}
