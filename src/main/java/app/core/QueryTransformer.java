/*
 * A stateless mapper, used through one shared instance, whose scale multiplies the data source's
 * size by the given factor.
 */
package app.core;

public class QueryTransformer implements ResultMapper {
    public static final QueryTransformer INSTANCE = new QueryTransformer();

    @Override
    public Object scale(DataSource cursor, float value) throws QueryException {
        return (DataSources.size(cursor)) * value;
    }
}
