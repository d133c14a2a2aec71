package app.core;

/**
 * Callback that receives a request together with its options and the resulting response.
 */
public interface ResultListener {

    void dispatch(Request request, Options options, Response response);

}
