package templates;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PagingSource;

import com.sk.businesscardmaker.data.model.PosterThumbFull;

import java.io.IOException;

import ed.TemplateRepository;
import je.TemplatePagingSource;

/**
 * State of the paged template list with its filter chips: the chosen filter, and whether a reload or
 * a network failure is under way.
 */
public class TemplatesViewModel extends AndroidViewModel {
    public final MutableLiveData<Boolean> reloading = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> networkError = new MutableLiveData<>(false);
    public final MutableLiveData<String> category = new MutableLiveData<>();

    public TemplatesViewModel(Application application) {
        super(application);
    }

    public void reload() {
        networkError.setValue(false);
        reloading.setValue(true);
    }

    /** Templates matching the filter ("all" for every one); a network failure is posted to networkError. */
    public PagingSource<Integer, PosterThumbFull> createPagingSource(String category) {
        TemplateRepository repository = new TemplateRepository(getApplication(), null, -1, category);
        repository.filter = category;
        return new TemplatePagingSource(repository) {
            @Override
            public io.reactivex.rxjava3.core.Single<LoadResult<Integer, PosterThumbFull>> loadSingle(LoadParams<Integer> params) {
                return super.loadSingle(params).doOnSuccess(result -> {
                    reloading.postValue(false);
                    if (result instanceof LoadResult.Error && ((LoadResult.Error<Integer, PosterThumbFull>) result).getThrowable() instanceof IOException) {
                        networkError.postValue(true);
                    }
                });
            }
        };
    }
}
