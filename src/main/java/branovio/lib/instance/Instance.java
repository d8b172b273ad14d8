/*
 * Persists one object as JSON in the preferences returned by BaseActivity.db, under the key the
 * subclass's key() supplies. get() finds the target class from the concrete subclass's generic
 * superclass, so a subclass must bind T to a concrete class directly, as in new
 * Instance<User>(ctx){...}.
 */
package branovio.lib.instance;

import android.content.Context;

import com.google.gson.Gson;

import branovio.Application;
import branovio.lib.BaseActivity;

import java.lang.reflect.ParameterizedType;

@SuppressWarnings ("unchecked")
public abstract class Instance<T>
{
    private Context context;
    public static final Gson GSON = Application.GSON;

    protected abstract String key();

    protected Instance(Context context)
    {
        this.context = context;
    }

    // Returns null when the key is absent or when reflection or parsing fails.
    public final T get()
    {
        String temp = BaseActivity.db(context).getString(key(), null);
        if (temp == null)
            return null;

        try
        {
            // For the raw anonymous class from get(Context), the superclass is not a
            // ParameterizedType, so this cast throws and get() returns null.
            Class<T> classT = (Class<T>) (((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
            return GSON.fromJson(temp, classT);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public final boolean isEmpty()
    {
        return BaseActivity.db(context).getString(key(), null) == null;
    }

    public final void set(T t)
    {
        // apply() writes to disk in the background, but later reads in this process already see
        // the new value.
        BaseActivity.db(context).edit().putString(key(), GSON.toJson(t)).apply();
    }

    public final void clear()
    {
        BaseActivity.db(context).edit().remove(key()).apply();
    }

    // The returned store's key() is null.
    public static Instance get(Context context)
    {
        return new Instance(context)
        {
            @Override
            protected String key()
            {
                return null;
            }
        };
    }
}
