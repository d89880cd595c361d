package androidx.databinding;

/**
 * The app's mapper that DataBindingUtil loads: it merges the module mappers, and through their
 * collectDependencies also the base adapters' mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.norletor.smartink.DataBinderMapperImpl());
    addMapper(new com.norletor.board.commonui.DataBinderMapperImpl());
    addMapper(new com.norletor.sharedlobby.DataBinderMapperImpl());
  }
}
