package app.core;

public interface RequestMapper {
    /**
     * Maps one request to its response; Request is an empty marker type.
     */
    Response request(Request request);
    interface Request {
    }

    /**
     * What a request maps to; like Request, an empty marker type.
     */
    interface Response {
    }
}
