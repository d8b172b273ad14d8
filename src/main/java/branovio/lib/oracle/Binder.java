/*
 * Builds dynamic proxies for ApiAttributes interfaces. On each call the proxy creates a fresh Rest
 * and gathers the method's annotations, the first ResultInterface argument and the annotated
 * arguments. It then hands them to BindComplete.onCall to set up that Rest, and the Rest is what
 * every proxied method returns. Interface methods should therefore return Rest, a supertype of it,
 * or void.
 */
package branovio.lib.oracle;

import android.content.Context;

import branovio.lib.oracle.interfaces.ApiAttributes;
import branovio.lib.oracle.interfaces.ResultInterface;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

public class Binder
{
    public static <T extends ApiAttributes> T createInstance(
            Class<T> interfaceClass, final Context context, final BindComplete bindComplete)
    {
        return (T) Proxy.newProxyInstance(
                interfaceClass.getClassLoader(),
                new Class<?>[]{interfaceClass},
                new InvocationHandler()
                {
                    @Override
                    public Object invoke(Object o, Method method, Object[] objects)
                    {
                        // If the Rest constructor throws, rest stays null and the proxy returns
                        // null.
                        Rest rest = null;
                        try
                        {
                            rest = new Rest(context);
                            if (method != null)
                            {
                                ResultInterface resultInterface = lookUp(objects);
                                HashMap<BinderObject, Annotation[]> param =
                                        lookUp(objects, method.getParameterAnnotations());
                                Annotation[] annotation = method.getDeclaredAnnotations();

                                // getDeclaredAnnotations returns an empty array rather than null,
                                // so onCall runs for every non-null method.
                                if (annotation != null)
                                    bindComplete.onCall(resultInterface, rest, annotation, param);
                            }
                        }
                        catch (Throwable e)
                        {
                            e.printStackTrace();
                        }

                        return rest;
                    }
                }
        );
    }

    public interface BindComplete
    {
        public void onCall(ResultInterface callBack, Rest rest,
                           Annotation[] annotation,
                           HashMap<BinderObject, Annotation[]> paramAnnotation);
    }

    /**
     * Pairs an argument with its parameter index; as a non-static inner class it needs a Binder
     * instance, hence new Binder().new BinderObject(...).
     */
    public class BinderObject
    {
        Object object;
        int position;

        public Object getObject()
        {
            return object;
        }

        public void setObject(Object object)
        {
            this.object = object;
        }

        public int getPosition()
        {
            return position;
        }

        public void setPosition(int position)
        {
            this.position = position;
        }

        public BinderObject(Object object, int position)
        {
            this.object = object;
            this.position = position;
        }
    }

    private static HashMap<BinderObject, Annotation[]>
    lookUp(Object[] objects, Annotation[][] annotations)
    {
        HashMap<BinderObject, Annotation[]> hashMap = new HashMap<>();

        if (objects == null || objects.length <= 0 || annotations == null || annotations.length <= 0)
            return hashMap;

        int index = 0;
        for (Annotation[] annotation : annotations)
        {
            if (annotation != null && annotation.length > 0)
                hashMap.put(new Binder().new BinderObject(objects[index], index), annotation);
            index++;
        }

        return hashMap;
    }

    /**
     * Returns the first argument implementing ResultInterface, or null if there is none or no
     * arguments at all.
     */
    private static ResultInterface lookUp(Object[] objects)
    {
        if (objects == null)
            return null;

        for (Object object : objects)
            if ((object != null && object instanceof ResultInterface))
                return (ResultInterface) object;

        return null;
    }
}
