/*
 * Gives every ResultInterface callback an empty body, so a caller can subclass it and override
 * only the events it needs; onProgress is an extra empty hook that is not part of the interface.
 */
package branovio.lib.oracle.interfaces;

public class ResultClass implements ResultInterface
{
    @Override
    public void onRetry()
    {

    }

    @Override
    public void onError(String s)
    {

    }

    @Override
    public void onResult(String s)
    {

    }

    @Override
    public void onConnection()
    {

    }

    @Override
    public void onBefore()
    {

    }

    public void onProgress(long current, long total)
    {

    }
}
