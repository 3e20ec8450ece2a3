package api;

import com.bumptech.glide.g;

/**
 * The server's JSON endpoints, full URLs on the API base. Each is a POST of a JSON body through
 * GsonRequest; fields that name one route share one value. The base is read when this class loads.
 */
public final class ApiEndpoints {

    /** Guest login, body {} -> DoLoginResponse {data:{token}}. */
    public static final String loginEndpoint = g.apiBase() + "login";
    public static final String doLogin = loginEndpoint;
    public static final String loginUrl = loginEndpoint;

    /** Catalogs of a sub-category (PageRequest sub_category_id) -> GetAllCatalogResponse. */
    public static final String catalogEndpoint = g.apiBase() + "catalogs";
    public static final String catalogUrl = catalogEndpoint;

    /** Items of one catalog, paged (catalog_id, page, item_count) -> StickerCategoryResponse. */
    public static final String stickerCategoryEndpoint = g.apiBase() + "catalog/images";
    public static final String stickerCatalogEndpoint = stickerCategoryEndpoint;
    public static final String categoryImagesEndpoint = stickerCategoryEndpoint;

    /** Popular tags of a sub-category, paged -> PopularTagsResponse. */
    public static final String searchEndpoint = g.apiBase() + "tags/popular";
    public static final String popularTags = searchEndpoint;

    /** Search by tag (search_category) over the sub-categories' items -> StickerTagsResultResponse. */
    public static final String stickerEndpoint = g.apiBase() + "search/tag";
    public static final String searchByTag = stickerEndpoint;

    /** Template search (SearchTemplateRequest) -> SearchTemplateResponse. */
    public static final String searchTemplateUrl = g.apiBase() + "search/templates";

    /** One side of a template, body {post_id, side: "front"|"back" (none: the back, as LogoApiResponse reads it)} -> {code, data:{canvas, text_info, ...}}. */
    public static final String templateDetail = g.apiBase() + "template/detail";

    /** Templates paged, body {category_id, ratio, category, page, item_count} -> {code, data:{poster_list, is_next_page, total_record}}. */
    public static final String templateList = g.apiBase() + "template/list";

    /** Frame categories -> FrameCategoriesResponse; frames of one (category_id) -> FrameListResponse. */
    public static final String getFrameCategories = g.apiBase() + "frames/categories";
    public static final String getFrameList = g.apiBase() + "frames/list";
}
