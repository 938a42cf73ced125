package androidx.databinding;

/**
 * The root mapper that DataBindingUtil loads by this name. The app's mapper chains the module
 * mappers through its collectDependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new ixnorex.com.protank.DataBinderMapperImpl());
    }
}
