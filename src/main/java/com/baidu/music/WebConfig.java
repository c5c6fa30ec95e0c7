/*
 * Central table of constants for talking to the music open API: endpoint addresses, request
 * parameter names, response field keys and a few int type codes. Many endpoints are built by
 * concatenating onto URL_PRE, while the rest are written out in full, some over https and some
 * over plain http. Everything is static final and holds no state, so it is read directly wherever
 * a request or a parsed response needs a name.
 */
package com.baidu.music;

/**
 * Has no instance members; every field is a public static final constant built from literals or
 * from other constants in this class.
 */
public class WebConfig {
    /**
     * Appended verbatim as the version parameter at the end of CHECK_APP_VERSION_URL. Because this
     * and the URLs built from it are compile-time constants, Java inlines their values into code
     * that references them, so a change here reaches other classes only when they are recompiled.
     */
    public static final String SDK_VERSION = "1.2.1";

    /**
     * Path suffixes are appended directly to this value, which relies on its trailing slash.
     * Constants that append a ?method= query instead put the query straight after that slash, so
     * the method parameter rather than the path selects the endpoint. Addresses ending in "?" take
     * further parameters without a leading "&", while those already carrying format=json need "&"
     * before each added parameter. Changing this value moves every concatenated endpoint at once,
     * while the addresses written out in full do not follow it.
     */
    public static final String URL_PRE = "http://openapi.baidu.com/rest/2.0/music/";

    // 版本更新地址
    public static final String APP_UPDATE_URL = "http://ting.baidu.com/mobile/app/ting-android.apk";

    // 版本检查接口地址
    public static final String CHECK_APP_VERSION_URL = URL_PRE
            + "?method=baidu.ting.user.checkSuggestVersion&format=json&from=android&version="
            + SDK_VERSION;

    // 新增听歌年纪接口
    public static final String ADD_TING_AGE_URL = URL_PRE + "?method=baidu.ting.user.listenAge&format=json";

    // 搜索地址
    public static final String SEARCH_URL = URL_PRE + "search/common?";

    // 热门搜索接口地址
    public static final String SEARCH_SUGGESTION_URL = URL_PRE + "search/suggestion?";

    // 获取用户信息
    public static final String URL_GET_TING_USR_INFO = URL_PRE
            + "?method=baidu.ting.user.getUserBaseInfo&format=json";

    // 查询歌曲歌词
    public static final String SEARCH_LYRIC_URL = URL_PRE + "search/lrcpic?";

    // 获取精品歌曲列表地址
    public static final String GET_HD_SONG_DETAILS_URL = URL_PRE + "song/highInfo?";

    // 酷盘大类
    public static final String GET_DIYALBUM_LIST_URL = URL_PRE
            + "?method=baidu.ting.diy.getDiyList&format=json";

    // 酷盘歌单接口
    public static final String GET_DIYALBUM_ITEM_URL = URL_PRE
            + "?method=baidu.ting.diy.getDiy&format=json&with_song=1";

    // 获取专辑列表接口
    public static final String GET_ALBUM_LIST_URL = URL_PRE + "album/albumlist?";

    // 推荐专辑
    public static final String GET_NEW_ALBUM_LIST_URL = URL_PRE + "plaza/recommendalbum?";

    // 新歌速递
    public static final String GET_FRESH_MUSIC_LIST_URL = URL_PRE + "plaza/newarrival?";

    // 获取专辑详情接口
    public static final String GET_ALBUM_ITEM_URL = URL_PRE + "album/info?";

    // 获取静态榜单列表地址
    public static final String GET_TOP_ITEM_URL = URL_PRE + "billboard/billlist?";

    // 获取静态榜单描述
    public static final String GET_TOP_DESC_URL = URL_PRE + "plaza/columnDesc?";

    // 获取静态榜单分类
    public static final String GET_TOP_LIST_URL = URL_PRE + "billboard/catalog?";

    // 获取歌曲详细信息(用于获取歌曲的各种版本号)
    public static final String GET_SONG_DETAILS_URL = URL_PRE + "song/info?";

    // 获取收藏歌曲列表接口
    public static final String GET_FAV_SONGS = "https://openapi.baidu.com/rest/2.0/music/favorite/getFavoriteSong?";

    // 收藏歌曲接口
    public static final String ADD_FAV_SONG = "https://openapi.baidu.com/rest/2.0/music/favorite/addSongFavorite?";

    // 取消收藏歌曲接口
    public static final String DEL_FAV_SONG = "https://openapi.baidu.com/rest/2.0/music/favorite/delSongFavorite?";

    // 查询收藏歌曲接口
    public static final String IS_FAV_SONG = "https://openapi.baidu.com/rest/2.0/music/favorite/isFavorite?";

    // 收藏歌单接口
    public static final String ADD_FAV_PLAY_LIST = "https://openapi.baidu.com/rest/2.0/music/favorite/addList?";

    // 取消收藏歌单接口
    public static final String DEL_FAV_PLAY_LIST = "https://openapi.baidu.com/rest/2.0/music/favorite/delList?";

    // 获取收藏歌单列表接口
    public static final String GET_FAV_PLAY_LISTS = "https://openapi.baidu.com/rest/2.0/music/favorite/getList?";

    // 获取收藏歌单信息接口
    public static final String GET_FAV_LIST_INFO = "https://openapi.baidu.com/rest/2.0/music/favorite/getListInfo?";

    // 更新收藏歌单接口
    public static final String UPDATE_FAV_PLAY_LIST = "https://openapi.baidu.com/rest/2.0/music/favorite/upList?";

    // 添加歌曲至歌单接口
    public static final String ADD_SONG_TO_PLAY_LIST = "https://openapi.baidu.com/rest/2.0/music/favorite/addListSong?";

    // 删除歌单中的歌曲接口
    public static final String DEL_SONG_IN_PLAY_LIST = "https://openapi.baidu.com/rest/2.0/music/favorite/delListSong?";

    // 推荐歌曲接口
    public static final String URL_MYTING_ADD_FAV_SONG = URL_PRE
            + "?method=baidu.ting.favorite.addSongFavorite&format=json&listId=0";

    // 推荐专辑接口
    public static final String URL_MYTING_ADD_FAV_ALBUM = URL_PRE
            + "?method=baidu.ting.favorite.addAlbumFavorite&format=json&listId=0";

    // 取消推荐歌曲接口
    public static final String URL_MYTING_CANCEL_FAV_SONG = URL_PRE
            + "?method=baidu.ting.favorite.delSongFavorite&format=json&listId=0";

    // 取消推荐专辑接口
    public static final String URL_MYTING_CANCEL_FAV_ALBUM = URL_PRE
            + "?method=baidu.ting.favorite.delAlbumFavorite&format=json&listId=0";

    // 草丛的歌歌曲接口
    public static final String URL_GET_TING_FAV_SONGS = URL_PRE
            + "?method=baidu.ting.favorite.getFavoriteSong&format=json&listId=0&order=0";

    // 草丛的歌专辑接口
    public static final String URL_GET_TING_FAV_ALBUMS = URL_PRE
            + "?method=baidu.ting.favorite.getFavoriteAlbum&format=json&listId=0&order=0";

    // 我的酷盘歌单列表接口
    public static final String URL_GET_TING_CUSTOM_SONGS = URL_PRE
            + "?method=ting.baidu.diy.getPlaylists&with_song=0&&page_size=20&format=json";

    // 我的酷盘歌单详情接口
    public static final String URL_GET_TING_CUSTOM_SONGS_ITEM = URL_PRE
            + "?method=ting.baidu.diy.getPlaylist&with_song=1&format=json";

    // 曲目对应的各个下载版本的接口
    public static final String SONG_ALL_BITREATE = URL_PRE + "song/baseInfo?";

    // 歌曲码率接口
    public static final String SONG_BITRATE = URL_PRE + "song/songBitrate?";

    // 各个歌手接口
    public static final String GET_HOT_SINGERS_URL = URL_PRE + "artist/artistlist?";

    // 按地区取得歌手列表
    public static final String GET_SINGERS_AREA_URL = URL_PRE + "artist/artistlist?";

    // 歌手详情接口
    public static final String GET_SINGER_DETAILS_URL = URL_PRE + "artist/info?";

    // 歌手专辑列表接口
    public static final String GET_ARTIST_ALBUMS_URL = URL_PRE + "artist/albumlist?";

    // 歌手歌曲列表接口
    public static final String GET_ARTIST_MUSIC_LIST_URL = URL_PRE + "artist/songlist?";

    // 获取歌手头像地址
    public static final String ARTIST_AVATAR_URL = URL_PRE + "search/photo?";

    // 歌手频道歌曲列表
    public static final String ARTIST_CHANNEL_URL = URL_PRE + "radio/artistsonglist?";

    // 公用频道列表
    public static final String PUBLIC_CHANNEL_URL = URL_PRE + "radio/songlist?";

    // 私人频道接口
    public static final String PERSONAL_CHANNEL_URL = "https://openapi.baidu.com/rest/2.0/music/radio/serv?";

    // 收藏频道歌曲接口
    public static final String FAVORIVATE_CHANNEL_URL = "https://openapi.baidu.com/rest/2.0/music/radio/getFavoriteSong?";

    // 频道播放行为接口
    public static final String RADIO_PLAYACTION_URL = "https://openapi.baidu.com/rest/2.0/music/radio/playAction?";

    // 频道列表接口
    public static final String RADIO_LIST_URL = URL_PRE + "radio/catalog?";

    // 获取tag标签列表接口
    public static final String GET_TAG_LIST_URL = URL_PRE + "tag/catalog?";

    // 获取标签对应的音乐列表
    public static final String GET_TAG_MUSIC_LIST_URL = URL_PRE + "tag/songlist?";

    // 按版本取得无损音乐列表
    public static final String GET_LOSSLESS_MUSIC_LIST_URL = URL_PRE + "hot/highsong?";

    // 按版本取得音乐列表地址
    public static final String HD_MUSIC_URL = URL_PRE + "hot/highsonglist?";

    // 获取歌单列表
    public static final String GET_TOPIC_LIST_URL = URL_PRE + "officialdiy/diylist?";

    // 获取歌单歌曲列表
    public static final String GET_TOPIC_URL = URL_PRE + "officialdiy/songlist?";

    // 获取焦点图列表
    public static final String GET_FOCUS_LIST_URL = URL_PRE + "plaza/getFocusPic?";

    /*****
     * 支付宝支付相关
     *******/
    // 创建支付信息接口地址
    public static final String PAYMENT_GET_PRODUCTS = "https://openapi.baidu.com/rest/2.0/music/pay/product?";

    // 调用支付宝支付接口地址
    public static final String PAYMENT_INFO_PRODUCT = "https://openapi.baidu.com/rest/2.0/music/pay/trade?";

    // 支付成功返回｜客户端调用
    public static final String PAYMENT_CHECK_SIGN = "https://openapi.baidu.com/rest/2.0/music/pay/callback?";

    /*****
     * 包月相关
     *******/
    // 获取用户购买的产品列表接口
    public static final String FIRMPAYMENT_USER_PRODUCT = "https://openapi.baidu.com/rest/2.0/music/user/userProduct?";

    // 查看是否可以购买VIP
    public static final String FIRMPAYMENT_CANBUYVIP = "https://openapi.baidu.com/rest/2.0/music/user/buyvipcheck?";

    // 购买包月vip
    public static final String FIRMPAYMENT_BUYVIP = "https://openapi.baidu.com/rest/2.0/music/user/buyvip?";

    /******* 个人收藏或推荐类接口 ******/
    // 获取用户收藏的歌曲列表接口
    public static final String GET_COLLECT_SONGS = "https://openapi.baidu.com/rest/2.0/music/favorite/getcollectsong?";

    public static final String DBUSS = "dbuss";

    // 从OpenAPI获取歌曲信息
    public static final String SONG_LISTEN = "http://openapi.baidu.com/rest/2.0/music/song/getInfos?";

    // 直接从HTTPS获取歌曲信息
    public static final String SONG_LISTEN_HD = "https://openapi.baidu.com/rest/2.0/music/song/getInfos?";

    // 从OpenAPI获取下载连接
    public static final String SONG_DOWNLOAD = "http://openapi.baidu.com/rest/2.0/music/song/down?";

    // 直接从HTTPS获取下载连接
    public static final String SONG_DOWNLOAD_HD = "https://openapi.baidu.com/rest/2.0/music/song/down?";

    // 无损音乐-获取试听播放连接
    public static final String LOSSLESS_GET_MUSIC = "https://openapi.baidu.com/rest/2.0/music/lossless/playinfo?";

    // 无损音乐-个人曲库
    public static final String LOSSLESS_USER_SONGLIST = "https://openapi.baidu.com/rest/2.0/music/lossless/usersonglist?";

    // 无损音乐-获取下载｜完整播放连接URL
    public static final String LOSSLESS_MUSIC_LISTEN_URL = "http://openapi.baidu.com/rest/2.0/music/song/higherInfo?";

    /**
     * Holds the same string as LOSSLESS_MUSIC_LISTEN_URL, so any difference between a listen
     * request and a download request lies in what is sent with it.
     */
    public static final String LOSSLESS_MUSIC_DOWNLOAD_URL = "http://openapi.baidu.com/rest/2.0/music/song/higherInfo?";

    // 无损音乐-支付宝支付接口地址
    public static final String LOSSLESS_BUY_SONG = "https://openapi.baidu.com/rest/2.0/music/lossless/buysong?";

    // 无损音乐-支付宝支付成功返回｜客户端调用
    public static final String LOSSLESS_PAY_CALLBACK = "https://openapi.baidu.com/rest/2.0/music/lossless/paycallback?";

    // 无损音乐-推送接口地址
    public static final String LOSSLESS_ALIPAY_NOTIFY = "https://openapi.baidu.com/rest/2.0/music/lossless/alipayNotify?";

    /**
     * Bare scheme and host with no trailing slash or path, so anything appended must start with
     * "/". It matches the host of the full https endpoints above, but none of them are built from
     * it in this class.
     */
    public static final String OPENAPI_HTTPS_URL_PRE = "https://openapi.baidu.com";

    // 针对无OpenAPI权限配置的HTTP地址
    public static final String OPENAPI_HTTP_URL_PRE = "http://openapi.baidu.com";

    // 国外的ip获取的错误码
    public static final String FOREIGN_IP_ERROR_CODE = "22463";

    /**
     * Camel-case key, unlike the snake-case keys below such as album_id; match the exact spelling
     * when reading or writing it.
     */
    public static final String SONG_ID = "songId";

    /**
     * The int codes 1 and 2 pair by name with the lossless listen and download addresses, which
     * are themselves identical strings; these codes are the only constants here that tell the two
     * uses apart.
     */
    public static final int LOSSLESS_MUSIC_LISTEN_TYPE = 1;

    /**
     * Has to stay different from LOSSLESS_MUSIC_LISTEN_TYPE, or the two uses can no longer be told
     * apart.
     */
    public static final int LOSSLESS_MUSIC_DOWNLOAD_TYPE = 2;

    /**
     * The keys from here to ALBUM_SONGS_TOTAL are plain lowercase strings, and their values do not
     * always follow the constant names letter for letter.
     */
    public static final String TITLE = "title";

    public static final String AREA = "area";

    public static final String SEX = "sex";

    public static final String COMPANY = "company";

    /**
     * Distinct from ALBUM_SONGS_TOTAL, which carries an album_ prefix, so the two keys never
     * collide.
     */
    public static final String SONGS_TOTAL = "songs_total";

    public static final String ALBUMS_TOTAL = "albums_total";

    /**
     * The value has no underscore, unlike the constant name.
     */
    public static final String TAG_NAME = "tagname";

    /**
     * The album_ keys through ALBUM_SONGS_TOTAL share one prefix, so album fields are read under
     * names distinct from the unprefixed TITLE and SONGS_TOTAL.
     */
    public static final String ALBUM_TITLE = "album_title";

    /**
     * Spelled with an underscore, whereas ALBUM_PUBLISHTIME joins publishtime without one; the two
     * spellings are different keys.
     */
    public static final String PUBLISH_TIME = "publish_time";

    public static final String ALBUM_ID = "album_id";

    public static final String ALBUM_IMAGE = "album_image";

    public static final String ALBUM_AUTHOR = "album_author";

    public static final String ALBUM_PUBLISHTIME = "album_publishtime";

    public static final String ALBUM_SONGS_TOTAL = "album_songs_total";

    /**
     * The value is "album", not one of the album_ field keys; it pairs with DIYALBUM_TYPE as a
     * type value.
     */
    public static final String ALBUM_TYPE = "album";

    public static final String DIYALBUM_TYPE = "diy";

    /**
     * Query parameter names for paging and search. URL_GET_TING_CUSTOM_SONGS already carries a
     * page_size value, so adding PARAMETER_PAGE_SIZE to that address would send page_size twice.
     */
    public static final String PARAMETER_PAGE_NO = "page_no";

    public static final String PARAMETER_PAGE_SIZE = "page_size";

    public static final String PARAMETER_QUERY = "query";

    // 国际化参数
    public static final String PARAMETER_VER2 = "ver";

    public static final String ABC = "abc";

    // ******************音乐圈接口配置★★★★★★★★★★★★★
    // 官方歌单大类
    public static final String GET_GEDAN_CATEGORY = "http://openapi.baidu.com/rest/2.0/music/officialdiy/getGeDanCategory?";

    // 官方歌单大类下的歌单列表
    public static final String GET_GEDAN_LIST = "http://openapi.baidu.com/rest/2.0/music/officialdiy/getGeDanList?";

    // 取得官方歌单详情
    public static final String GET_GEDAN_INFO = "http://openapi.baidu.com/rest/2.0/music/officialdiy/getGeDanInfo?";
}
