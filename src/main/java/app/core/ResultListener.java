package app.core;

import app.core.RequestMapper.Request;
import app.core.RequestMapper.Response;

/**
 * Callback that receives a request together with its options and the resulting response.
 */
public interface ResultListener {

    void dispatch(Request request, Options options, Response response);

    /**
     * The options a request was made with; an empty marker type, like RequestMapper's Request
     * and Response.
     */
    interface Options {
    }

}
