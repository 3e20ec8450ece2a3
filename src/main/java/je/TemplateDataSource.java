/*
 * Builds a Flowable of paged templates for one category, using a TemplateRepository created for
 * the given package, category id and name. Each time Paging needs a new source, for example on
 * refresh, a new TemplatePagingSource is created over the same repository.
 */
package je;

import android.app.Application;

import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;
import androidx.paging.rxjava3.PagingRx;

import com.sk.businesscardmaker.data.model.PosterThumbFull;

import ed.TemplateRepository;
import io.reactivex.rxjava3.core.Flowable;

/** The paged templates of one category in one ratio. */
public class TemplateDataSource {
    public final Flowable<PagingData<PosterThumbFull>> pagingFlow;

    public TemplateDataSource(Application application, String categoryName, String packageName, int categoryId) {
        TemplateRepository repository = new TemplateRepository(application, packageName, categoryId, categoryName);
        // Pages of 10 items; the next page is fetched when the user scrolls to within 3 items of
        // the loaded end; there are no placeholders; the first load is also 10 items.
        pagingFlow = PagingRx.getFlowable(new Pager<>(new PagingConfig(10, 3, false, 10),
                () -> new TemplatePagingSource(repository)));
    }
}
