package androidx.databinding;

/**
 * The app's merged mapper, which DataBindingUtil creates: the app's mapper and, through its
 * dependencies, those of the libraries.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new ie.dalmetix.DataBinderMapperImpl());
  }
}
