package app.gl.filter2;

/**
 * Turns a structure tensor texture into a vector field
 */
public class StructureTensorVectorFieldFilter extends BaseGlFilter {

    public StructureTensorVectorFieldFilter() {
        super("vertex.glsl", "structure_tensor_2_vector_field_fs.glsl");
    }
}
