package je;

import androidx.paging.rxjava3.RxPagingSource;

import com.sk.businesscardmaker.data.model.PosterThumbFull;

import ed.TemplateRepository;
import io.reactivex.rxjava3.core.Single;

/**
 * Templates of one category, page by page from the repository (first page 1). Pages are numbered,
 * so every page has the lists' page size, the first one too.
 */
public class TemplatePagingSource extends RxPagingSource<Integer, PosterThumbFull> {
    public static final int PAGE_SIZE = 10;

    public final TemplateRepository repository;

    public TemplatePagingSource(TemplateRepository repository) {
        this.repository = repository;
    }

    @Override
    public Single<LoadResult<Integer, PosterThumbFull>> loadSingle(LoadParams<Integer> params) {
        return repository.loadPage(params.getKey() != null ? params.getKey() : 1, PAGE_SIZE);
    }
}
