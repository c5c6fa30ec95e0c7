/*
 * Copies the online music library's model objects into this app's own model types, with one static
 * method per source type. Each method returns null for null input and copies fields one by one,
 * some under different names. Each also carries over the error code, error description and the
 * source's JSON, then converts any child items by calling the matching single-item method.
 * Conversions therefore nest: a RadioList becomes radios, each radio its channels, each channel
 * its songs, and each song its audio files. The class holds no state, so the methods can be called
 * in any order and from any thread.
 */
package com.lenovo.music.onlinesource.manager.converter;

import com.baidu.music.model.Album;
import com.baidu.music.model.AlbumList;
import com.baidu.music.model.Artist;
import com.baidu.music.model.ArtistList;
import com.baidu.music.model.Channel;
import com.baidu.music.model.FocusItem;
import com.baidu.music.model.FocusList;
import com.baidu.music.model.LrcPic;
import com.baidu.music.model.LrcPicList;
import com.baidu.music.model.Music;
import com.baidu.music.model.MusicFile;
import com.baidu.music.model.MusicList;
import com.baidu.music.model.Playlist;
import com.baidu.music.model.PlaylistItems;
import com.baidu.music.model.PlaylistMusicList;
import com.baidu.music.model.Radio;
import com.baidu.music.model.RadioList;
import com.baidu.music.model.SearchResult;
import com.baidu.music.model.SearchSuggestion;
import com.baidu.music.model.TopListDescription;
import com.baidu.music.model.TopListDescriptionList;
import com.baidu.music.model.Topic;
import com.baidu.music.model.TopicList;
import com.lenovo.music.onlinesource.model.Album2;
import com.lenovo.music.onlinesource.model.AlbumList2;
import com.lenovo.music.onlinesource.model.Artist2;
import com.lenovo.music.onlinesource.model.ArtistList2;
import com.lenovo.music.onlinesource.model.AudioFile;
import com.lenovo.music.onlinesource.model.Channel2;
import com.lenovo.music.onlinesource.model.Channel3;
import com.lenovo.music.onlinesource.model.ChannelList;
import com.lenovo.music.onlinesource.model.FocusList2;
import com.lenovo.music.onlinesource.model.FocusPic;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.onlinesource.model.Playlist2;
import com.lenovo.music.onlinesource.model.PlaylistDetail;
import com.lenovo.music.onlinesource.model.PlaylistPage;
import com.lenovo.music.onlinesource.model.RadioCategory;
import com.lenovo.music.onlinesource.model.RadioList2;
import com.lenovo.music.onlinesource.model.SearchResult2;
import com.lenovo.music.onlinesource.model.SearchSuggestions;
import com.lenovo.music.onlinesource.model.SongList;
import com.lenovo.music.onlinesource.model.TopListDescription2;
import com.lenovo.music.onlinesource.model.TopListDescriptionList2;
import com.lenovo.music.onlinesource.model.Topic2;
import com.lenovo.music.onlinesource.model.TopicList2;

public class DataConverter {
	/**
	 * Copies the album metadata, then converts its songs through convertMusic. For example, items
	 * [m1, null, m2] give an album with two songs, because convertMusic(null) returns null and
	 * null results are skipped.
	 */
	public static Album2 convertAlbum(Album item) {
		if (item == null)
			return null;
		
		Album2 album = new Album2();
		album.albumId		= item.mAlbumId;
		album.artistName	= item.mArtist;
		album.artistId		= item.mArtistId;
		album.artistUid		= item.mArtistUid;
		album.description	= item.mDescription;
		album.musicCount	= item.mMusicCount;
		// picLarge is filled from mPic1000; the other picture sizes keep matching names.
		album.picLarge		= item.mPic1000;
		album.picBig		= item.mPicBig;
		album.picSmall		= item.mPicSmall;
		album.publisher		= item.mPublisher;
		album.publishTime	= item.mPublishTime;
		album.title			= item.mTitle;
		album.setErrorCode(item.getErrorCode());
		album.setErrorDescription(item.getErrorDescription());
		album.setCachedJson(item.getJSON());
		// A null item list leaves the album with no songs instead of failing.
		if (item.getItems() != null) {
			for(Music itr : item.getItems()) {
				Music2 converted = convertMusic(itr);
				if (converted != null)
					album.addMusic(converted);
			}
		}
		return album;
	}
	
	public static AlbumList2 convertAlbumList(AlbumList item) {
		if (item == null)
			return null;
		
		AlbumList2 list = new AlbumList2();
		list.setErrorCode(item.getErrorCode());
		list.setErrorDescription(item.getErrorDescription());
		// The count is the source's value, not the number of albums added here, so skipped null
		// entries do not lower it.
		list.setCount(item.getCount());
		list.setCachedJson(item.getJSON());
		if (item.getItems() != null) {
			for(Album itr : item.getItems()) {
				Album2 converted = convertAlbum(itr);
				if (converted != null)
					list.addAlbum(converted);
			}
		}
		return list;
	}
	
	/**
	 * Builds a Music2 from one song: flat fields first, then each MusicFile becomes an AudioFile.
	 * Every song-bearing converter in this class (album, music list, playlist detail, channel,
	 * search result, topic) goes through this method. A field added to Music2 therefore needs
	 * copying only here to reach all of them.
	 */
	public static Music2 convertMusic(Music item) {
		if (item == null)
			return null;
		
		Music2 music 		= new Music2();
		music.songId		= item.mId;
		music.lrcLink		= item.mLrcLink;
		music.picHuge		= item.mPicHuge;
		music.picPremium	= item.mPicPremium;
		music.picBig		= item.mPicBig;
		music.picSmall		= item.mPicSmall;
		music.uid			= item.mUid;
		music.title			= item.mTitle;
		music.artist		= item.mArtist;
		music.artistId		= item.mArtistId;
		music.albumId		= item.mAlbumId;
		music.albumNo		= item.mAlbumNo;
		music.albumTitle	= item.mAlbumTitle;
		music.language		= item.mLanguage;
		music.country		= item.mCountry;
		music.compose		= item.mCompose;
		music.publishTime	= item.mPublishTime;
		music.fileDuration	= item.mFileDuration;
		music.copyType		= item.mCopyType;
		// songWriting is filled from mLyricist, and resourceType below from mResouceType.
		music.songWriting	= item.mLyricist;
		music.area 			= item.mArea;
		music.version		= item.mVersion;
		music.description	= item.mDescription;
		music.autoId		= item.mAutoId;
		music.updateDate	= item.mUpdateDate;
		music.isNew			= item.mIsNew;
		music.rank 			= item.mRank;
		music.resourceType	= item.mResouceType;
		music.relateStatus	= item.mRelateStatus;
		music.setErrorCode(item.getErrorCode());
		music.setErrorDescription(item.getErrorDescription());
		music.bitrates		= item.bitrates;
		music.extraInfo		= item.bitrate;
		music.setCachedJson(item.getJSON());
		// A null file list gives a song with no audio files; null file entries are skipped.
		if (item.getItems() != null) {
			for(MusicFile itr : item.getItems()) {
				AudioFile converted = convertMusicFile(itr);
				if (converted != null)
					music.addMusicFile(converted);
			}
		}
		return music;
	}

	/**
	 * A flat copy with no children: bitrate, link, extension, size, duration and the preload and
	 * link flags.
	 */
	public static AudioFile convertMusicFile(MusicFile item) {
		if (item == null)
			return null;
		
		AudioFile audio 	= new AudioFile();
		audio.bitrate		= item.mFileBitrate;
		audio.link			= item.mFileLink;
		audio.extension		= item.mFileExt;
		audio.isUditionUrl	= item.mIsUditionUrl;
		audio.size			= item.mFileSize;
		audio.duration		= item.mFileDuration;
		audio.preload		= item.mPreload;
		audio.showLink		= item.mShowLink;
		audio.setErrorCode(item.getErrorCode());
		audio.setErrorDescription(item.getErrorDescription());
		audio.setCachedJson(item.getJSON());
		return audio;
	}
	
	public static SongList convertMusicList(MusicList item) {
		if (item == null)
			return null;
		
		SongList list = new SongList();
		// songCount is the source's mCount, not the number of songs added. For example, mCount 3
		// with items [m1, null, m2] gives songCount 3 but only two songs.
		list.songCount =  item.mCount;
		list.setErrorCode(item.getErrorCode());
		list.setErrorDescription(item.getErrorDescription());
		list.setType(item.getType());
		list.setCachedJson(item.getJSON());
		if (item.getItems() != null) {
			for(Music itr : item.getItems()) {
				Music2 converted = convertMusic(itr);
				if (converted != null)
					list.addSong(converted);
			}
		}
		return list;
	}
	
	/**
	 * A flat copy of one artist, including avatars in four sizes and the 1000 picture; no child
	 * items are converted.
	 */
	public static Artist2 convertArtist(Artist item) {
		if (item == null)
			return null;
		
		Artist2 artist 			= new Artist2();
		artist.uid 				= item.mUid;
		artist.name 			= item.mName;
		artist.artistId			= item.mArtistId;
		artist.area 			= item.mArea;
		artist.country 			= item.mCountry;
		artist.avatarBig 		= item.mAvatarBig;
		artist.avatarMiddle 	= item.mAvatarMiddle;
		artist.avatarSmall 		= item.mAvatarSmall;
		artist.avatarMini 		= item.mAvatarMini;
		artist.company 			= item.mCompany;
		artist.albumCount 		= item.mAlbumCount;
		artist.musicCount 		= item.mMusicCount;
		// birth is filled from mBirthday.
		artist.birth 			= item.mBirthday;
		artist.constellation 	= item.mConstellation;
		artist.intro 			= item.mIntro;
		artist.height 			= item.mHeight;
		artist.weight 			= item.mWeight;
		artist.bloodType 		= item.mBloodType;
		artist.pic1000 			= item.mPic1000;
		artist.setErrorCode(item.getErrorCode());
		artist.setErrorDescription(item.getErrorDescription());
		artist.setCachedJson(item.getJSON());
		return artist;
	}
	
	public static ArtistList2 convertArtistList(ArtistList item) {
		if (item == null)
			return null;
		
		ArtistList2 list = new ArtistList2();
		// count is taken from mNum and is not recalculated from the artists actually added.
		list.count = item.mNum;
		list.setErrorCode(item.getErrorCode());
		list.setErrorDescription(item.getErrorDescription());
		list.setCachedJson(item.getJSON());
		if (item.getItems() != null) {
			for(Artist itr : item.getItems()) {
				Artist2 converted = convertArtist(itr);
				if (converted != null)
					list.addArtist(converted);
			}
		}
		return list;
	}
	
	/**
	 * A flat copy of one focus entry: image URL, description, type and code.
	 */
	public static FocusPic convertFocusItem(FocusItem item) {
		if (item == null)
			return null;
		
		FocusPic pic = new FocusPic();
		pic.imageUrl = item.mImageUrl;
		pic.description = item.mDescription;
		pic.type = item.mType;
		pic.code = item.mCode;
		pic.setErrorCode(item.getErrorCode());
		pic.setErrorDescription(item.getErrorDescription());
		pic.setCachedJson(item.getJSON());
		return pic;
	}
	
	/**
	 * FocusList2 gets no count; it holds only the non-null converted entries.
	 */
	public static FocusList2 convertFocusList(FocusList item) {
		if (item == null)
			return null;
		
		FocusList2 list = new FocusList2();
		list.setErrorCode(item.getErrorCode());
		list.setErrorDescription(item.getErrorDescription());
		list.setCachedJson(item.getJSON());
		if (item.getItems() != null) {
			for(FocusItem itr : item.getItems()) {
				FocusPic converted = convertFocusItem(itr);
				if (converted != null)
					list.addItem(converted);
			}
		}
		return list;
	}
	
	/**
	 * Reads the playlist entry through its getters rather than through fields, and attaches no
	 * songs.
	 */
	public static Playlist2 convertPlaylistItems(PlaylistItems item) {
		if (item == null)
			return null;
		
		Playlist2 playlist = new Playlist2();
		playlist.setCollectNum(item.getCollectnum());
		playlist.setWidth(item.getWidth());
		playlist.setHeight(item.getHeight());
		playlist.setListId(item.getListid());
		playlist.setTitle(item.getTitle());
		playlist.setPic300(item.getPic_300());
		playlist.setTag(item.getTag());
		playlist.setPicW300(item.getPic_w300());
		playlist.setErrorCode(item.getErrorCode());
		playlist.setErrorDescription(item.getErrorDescription());
		playlist.setCachedJson(item.getJSON());
		return playlist;
	}
	
	/**
	 * total and haveMore come straight from the source page; each entry is converted by
	 * convertPlaylistItems, and null results are skipped.
	 */
	public static PlaylistPage convertPlaylist(Playlist item) {
		if (item == null)
			return null;
		
		PlaylistPage playlist = new PlaylistPage();
		playlist.setTotal(item.getTotal());
		playlist.setHaveMore(item.getHavemore());
		playlist.setErrorCode(item.getErrorCode());
		playlist.setErrorDescription(item.getErrorDescription());
		playlist.setCachedJson(item.getJSON());
		if (item.getItems() != null) {
			for(PlaylistItems itr : item.getItems()) {
				Playlist2 converted = convertPlaylistItems(itr);
				if (converted != null)
					playlist.addItem(converted);
			}
		}
		return playlist;
	}
	
	/**
	 * Copies the playlist's metadata, including its URL and description, then its songs through
	 * convertMusic.
	 */
	public static PlaylistDetail convertPlaylistMusicList(PlaylistMusicList item) {
		if (item == null)
			return null;
		
		PlaylistDetail detial = new PlaylistDetail();
		detial.setCollectNum(item.getCollectnum());
		detial.setHeight(item.getHeight());
		detial.setWidth(item.getWidth());
		detial.setListenum(item.getListenum());
		detial.setListId(item.getListid());
		detial.setPic300(item.getPic_300());
		detial.setPicW300(item.getPic_w300());
		detial.setTag(item.getTag());
		detial.setTitle(item.getTitle());
		detial.setUrl(item.getUrl());
		detial.setErrorCode(item.getErrorCode());
		detial.setErrorDescription(item.getErrorDescription());
		detial.setDesc(item.getDesc());
		detial.setCachedJson(item.getJSON());
		if (item.getItems() != null) {
			for(Music itr : item.getItems()) {
				Music2 converted = convertMusic(itr);
				if (converted != null)
					detial.addItem(converted);
			}
		}
		return detial;
	}
	
	/**
	 * count is filled from mMusicCount, and the channel's songs are converted one by one.
	 */
	public static Channel2 convertChannel(Channel item) {
		if (item == null)
			return null;
		
		Channel2 channel = new Channel2();
		channel.artistId = item.mArtistId;
		channel.channelId = item.mChannelId;
		channel.count = item.mMusicCount;
		channel.name = item.mName;
		channel.thumb = item.mThumb;
		channel.setErrorCode(item.getErrorCode());
		channel.setErrorDescription(item.getErrorDescription());
		channel.setCachedJson(item.getJSON());
		if (item.getItems() != null) {
			for(Music itr : item.getItems()) {
				Music2 converted = convertMusic(itr);
				if (converted != null)
					channel.addMusic(converted);
			}
		}
		return channel;
	}
	
	/**
	 * The source id goes into cid. Each channel is converted through convertChannel, which in turn
	 * converts that channel's songs.
	 */
	public static RadioCategory convertRadio(Radio item) {
		if (item == null)
			return null;
		
		RadioCategory radio = new RadioCategory();
		radio.cid = item.mId;
		radio.title = item.mTitle;
		radio.setErrorCode(item.getErrorCode());
		radio.setErrorDescription(item.getErrorDescription());
		radio.setCachedJson(item.getJSON());
		if (item.getItems() != null) {
			for(Channel itr : item.getItems()) {
				Channel2 converted = convertChannel(itr);
				if (converted != null)
					radio.addChannel(converted);
			}
		}
		return radio;
	}
	
	/**
	 * Wraps each radio converted through convertRadio, so one call converts radios, their channels
	 * and those channels' songs.
	 */
	public static RadioList2 convertRadioList(RadioList item) {
		if (item == null)
			return null;
		
		RadioList2 list = new RadioList2();
		list.setErrorCode(item.getErrorCode());
		list.setErrorDescription(item.getErrorDescription());
		list.setCachedJson(item.getJSON());
		if (item.getItems() != null) {
			for(Radio itr : item.getItems()) {
				RadioCategory converted = convertRadio(itr);
				list.addRadio(converted);
			}
		}
		return list;
	}
	
	/**
	 * Suggestion strings are added as they come, with no conversion.
	 */
	public static SearchSuggestions convertSearchSuggestion(SearchSuggestion item) {
		if (item == null)
			return null;
		
		SearchSuggestions sl = new SearchSuggestions();
		sl.setErrorCode(item.getErrorCode());
		sl.setErrorDescription(item.getErrorDescription());
		sl.setCachedJson(item.getJSON());
		if (item.getItems() != null) {
			for(String itr : item.getItems())
				sl.addSuggestion(itr);
		}
		return sl;
	}
	
	/**
	 * The album and the artist are converted separately, and each is null when the search result
	 * has none, because both converters map null to null. total comes from mCount.
	 */
	public static SearchResult2 convertSearchResult(SearchResult item) {
		if (item == null)
			return null;
		
		SearchResult2 result = new SearchResult2();
		result.album = convertAlbum(item.mAlbum);
		result.artist = convertArtist(item.mArtist);
		result.total = item.mCount;
		result.query = item.mQuery;
		result.rsWords = item.mRsWords;
		result.setErrorCode(item.getErrorCode());
		result.setErrorDescription(item.getErrorDescription());
		result.setCachedJson(item.getJSON());
		if (item.getItems() != null) {
			for(Music itr : item.getItems()) {
				Music2 converted = convertMusic(itr);
				if (converted != null)
					result.addSong(converted);
			}
		}
		return result;
	}
	
	/**
	 * Picture and avatar links are mapped by size: big to S500, small to S180 and huge to S1000.
	 */
	public static Channel3 convertLrcPic(LrcPic item) {
		if (item == null)
			return null;
		
		Channel3 pic = new Channel3();
		pic.setAlbumId(item.getAlbumID());
		pic.setArtistId(item.getArtistID());
		pic.setAvatarS500(item.getAvatarBig());
		pic.setAvatarS180(item.getAvatarSmall());
		pic.setLrcLink(item.getLrclink());
		pic.setPicS500(item.getPicBig());
		pic.setPicS1000(item.getPicHuge());
		pic.setPicS180(item.getPicSmall());
		pic.setAuthor(item.getAuthor());
		pic.setSongId(item.getSongID());
		pic.setTitle(item.getSongID());
		pic.setErrorCode(item.getErrorCode());
		pic.setErrorDescription(item.getErrorDescription());
		pic.setCachedJson(item.getJSON());
		return pic;
	}
	
	/**
	 * Each LrcPic entry becomes a Channel3 through convertLrcPic; null results are skipped.
	 */
	public static ChannelList convertLrcPicList(LrcPicList item) {
		if (item == null)
			return null;
		
		ChannelList list = new ChannelList();
		list.setErrorCode(item.getErrorCode());
		list.setErrorDescription(item.getErrorDescription());
		list.setCachedJson(item.getJSON());
		if (item.getItems() != null) {
			for(LrcPic itr : item.getItems()) {
				Channel3 converted = convertLrcPic(itr);
				if (converted != null)
					list.addChannel(converted);
			}
		}
		return list;
	}
	
	/**
	 * Unlike the other converters, this one reads songs from getMusicList rather than getItems.
	 */
	public static Topic2 convertTopic(Topic item) {
		if (item == null)
			return null;
		
		Topic2 topic = new Topic2();
		topic.code = item.mCode;
		topic.createTime = item.mCreateTime;
		topic.desc = item.mDescription;
		// albumName takes the topic's mName, and albumPic below takes mPicture.
		topic.albumName = item.mName;
		topic.picS640 = item.mPic640;
		topic.picQq = item.mPicSmall;
		topic.albumPic = item.mPicture;
		topic.setErrorCode(item.getErrorCode());
		topic.setErrorDescription(item.getErrorDescription());
		topic.setCachedJson(item.getJSON());
		if (item.getMusicList() != null) {
			for(Music itr : item.getMusicList()) {
				Music2 converted = convertMusic(itr);
				if (converted != null)
					topic.addSong(converted);
			}
		}
		return topic;
	}
	
	public static TopicList2 convertTopicList(TopicList item) {
		if (item == null)
			return null;
		
		TopicList2 list = new TopicList2();
		// totalCount is the source's mCount, not the number of topics added here.
		list.totalCount = item.mCount;
		list.setErrorCode(item.getErrorCode());
		list.setErrorDescription(item.getErrorDescription());
		list.setCachedJson(item.getJSON());
		if (item.getItems() != null) {
			for(Topic itr : item.getItems()) {
				Topic2 converted = convertTopic(itr);
				if (converted != null)
					list.addTopic(converted);
			}
		}
		return list;
	}
	
	/**
	 * A flat copy of one description: id, content and type.
	 */
	public static TopListDescription2 convertTopListDescription(TopListDescription item) {
		if (item == null)
			return null;
		
		TopListDescription2 tl = new TopListDescription2();
		tl.id = item.id;
		tl.content = item.content;
		tl.type = item.type;
		tl.setErrorCode(item.getErrorCode());
		tl.setErrorDescription(item.getErrorDescription());
		tl.setCachedJson(item.getJSON());
		return tl;
	}
	
	/**
	 * Converts each description through convertTopListDescription and drops null results.
	 */
	public static TopListDescriptionList2 convertTopListDescriptionList(TopListDescriptionList item) {
		if (item == null)
			return null;
		
		TopListDescriptionList2 tl = new TopListDescriptionList2();
		tl.setErrorCode(item.getErrorCode());
		tl.setErrorDescription(item.getErrorDescription());
		tl.setCachedJson(item.getJSON());
		if (item.getItems() != null) {
			for(TopListDescription itr : item.getItems()) {
				TopListDescription2 converted = convertTopListDescription(itr);
				if (converted != null)
					tl.addDescription(converted);
			}
		}
		return tl;
	}
}
