/*
 * Builds copies of the online model objects, with one static method per type, each returning null
 * for null input. Every method creates a new instance, moves the scalar and String fields across,
 * and carries over the inherited error code, error description and cached JSON. Types that hold
 * lists of other models then walk the source list and add a copy of each element through the
 * target's add method, so nested models such as songs inside albums are copied one by one and not
 * shared. Some plain-value fields, like Music2 bitrates and SearchResult2 rsWords, are assigned by
 * reference.
 */
package com.lenovo.music.onlinesource.model;

import java.util.Iterator;

/**
 * ModelCopier: deep copies of the online model objects.
 */
public class ModelCopier {

    /**
     * Copies the album's fields, then each song through copyMusic; copyMusic returns null for a
     * null song, and that result is skipped, so a source list [a, null, b] gives a copy with two
     * songs.
     */
    public static Album2 copyAlbum(Album2 item) {
        if (item == null) {
            return null;
        }

        Album2 copy = new Album2();

        copy.albumId = item.albumId;
        copy.artistName = item.artistName;
        copy.artistId = item.artistId;
        copy.artistUid = item.artistUid;
        copy.description = item.description;
        copy.musicCount = item.musicCount;
        copy.picLarge = item.picLarge;
        copy.picBig = item.picBig;
        copy.picSmall = item.picSmall;
        copy.publisher = item.publisher;
        copy.publishTime = item.publishTime;
        copy.title = item.title;
        copy.setErrorCode(item.getErrorCode());
        copy.setErrorDescription(item.getErrorDescription());
        copy.setCachedJson(item.getCachedJson());

        if(item.getMusicList() != null ) {
            Iterator<Music2> itr = item.getMusicList().iterator();
            while(itr.hasNext()) {
                Music2 music = ModelCopier.copyMusic(itr.next());
                if(music != null) {
                    copy.addMusic(music);
                }
            }
        }
        return copy;
    }

    /**
     * count is copied as stored and not recomputed from the albums added, so it keeps the source's
     * value even when null albums are skipped.
     */
    public static AlbumList2 copyAlbumList(AlbumList2 item) {
        if (item == null) {
            return null;
        }

        AlbumList2 copy = new AlbumList2();

        copy.setErrorCode(item.getErrorCode());
        copy.setErrorDescription(item.getErrorDescription());
        copy.setCount(item.getCount());
        copy.setCachedJson(item.getCachedJson());

        if(item.getAlbums() != null ) {
            Iterator<Album2> itr = item.getAlbums().iterator();
            while(itr.hasNext()) {
                Album2 album = ModelCopier.copyAlbum(itr.next());
                if(album != null) {
                    copy.addAlbum(album);
                }
            }
        }
        return copy;
    }

    /**
     * Moves every String field of Music2 directly, then copies each AudioFile through
     * copyMusicFile, so the copy's file list holds new objects.
     */
    public static Music2 copyMusic(Music2 item) {
        if (item == null) {
            return null;
        }
        Music2 copy = new Music2();

        copy.songId = item.songId;
        copy.lrcLink = item.lrcLink;
        copy.picHuge = item.picHuge;
        copy.picPremium = item.picPremium;
        copy.picBig = item.picBig;
        copy.picSmall = item.picSmall;
        copy.uid = item.uid;
        copy.title = item.title;
        copy.artist = item.artist;
        copy.artistId = item.artistId;
        copy.albumId = item.albumId;
        copy.albumNo = item.albumNo;
        copy.albumTitle = item.albumTitle;
        copy.language = item.language;
        copy.country = item.country;
        copy.compose = item.compose;
        copy.publishTime = item.publishTime;
        copy.fileDuration = item.fileDuration;
        copy.copyType = item.copyType;
        copy.songWriting = item.songWriting;
        copy.area = item.area;
        copy.version = item.version;
        copy.description = item.description;
        copy.autoId = item.autoId;
        copy.updateDate = item.updateDate;
        copy.isNew = item.isNew;
        copy.rank = item.rank;
        copy.resourceType = item.resourceType;
        copy.relateStatus = item.relateStatus;
        copy.setErrorCode(item.getErrorCode());
        copy.setErrorDescription(item.getErrorDescription());

        // bitrates is assigned by reference, so the copy and the original hold the same list
        // object, and a change made to it through one is seen by the other.
        copy.bitrates = item.bitrates;
        copy.extraInfo = item.extraInfo;
        copy.setCachedJson(item.getCachedJson());

        // Music2 starts with an empty file list, so addMusicFile appends to it; a source whose
        // list was set to null gives a copy with an empty list rather than null.
        if(item.getMusicFiles() != null ) {
            Iterator<AudioFile> itr = item.getMusicFiles().iterator();
            while(itr.hasNext()) {
                AudioFile file = ModelCopier.copyMusicFile(itr.next());
                if(file != null) {
                    copy.addMusicFile(file);
                }
            }
        }

        return copy;
    }

    /**
     * A leaf copy: every value here is moved directly, and no element list is walked.
     */
    public static AudioFile copyMusicFile(AudioFile item) {
        if (item == null) {
            return null;
        }

        AudioFile copy = new AudioFile();

        copy.bitrate = item.bitrate;
        copy.link = item.link;
        copy.extension = item.extension;
        copy.isUditionUrl = item.isUditionUrl;
        copy.size = item.size;
        copy.duration = item.duration;
        copy.preload = item.preload;
        copy.showLink = item.showLink;
        copy.setErrorCode(item.getErrorCode());
        copy.setErrorDescription(item.getErrorDescription());
        copy.setCachedJson(item.getCachedJson());

        return copy;
    }

    /**
     * songCount is copied as stored, so it can differ from the number of songs actually added when
     * null songs are skipped.
     */
    public static SongList copyMusicList(SongList item) {
        if (item == null) {
            return null;
        }

        SongList copy = new SongList();

        copy.songCount = item.songCount;
        copy.setErrorCode(item.getErrorCode());
        copy.setErrorDescription(item.getErrorDescription());
        copy.setType(item.getType());
        copy.setCachedJson(item.getCachedJson());

        if(item.getSongs() != null) {
            Iterator<Music2> itr = item.getSongs().iterator();
            while(itr.hasNext()) {
                Music2 music = ModelCopier.copyMusic(itr.next());
                if(music != null) {
                    copy.addSong(music);
                }
            }
        }

        return copy;
    }

    public static Artist2 copyArtistInfo(Artist2 item) {
        if (item == null) {
            return null;
        }

        Artist2 copy = new Artist2();

        copy.uid = item.uid;
        copy.name = item.name;
        copy.artistId = item.artistId;
        copy.area = item.area;
        copy.country = item.country;
        copy.avatarBig = item.avatarBig;
        copy.avatarMiddle = item.avatarMiddle;
        copy.avatarSmall = item.avatarSmall;
        copy.avatarMini = item.avatarMini;
        copy.company = item.company;
        copy.albumCount = item.albumCount;
        copy.musicCount = item.musicCount;
        copy.birth = item.birth;
        copy.constellation = item.constellation;
        copy.intro = item.intro;
        copy.height = item.height;
        copy.weight = item.weight;
        copy.bloodType = item.bloodType;
        copy.pic1000 = item.pic1000;

        copy.setErrorCode(item.getErrorCode());
        copy.setErrorDescription(item.getErrorDescription());
        copy.setCachedJson(item.getCachedJson());

        return copy;
    }

    /**
     * count comes from the source field and is not derived from the artists added below.
     */
    public static ArtistList2 copyArtistList(ArtistList2 item) {
        if (item == null) {
            return null;
        }

        ArtistList2 copy = new ArtistList2();

        copy.count = item.count;
        copy.setErrorCode(item.getErrorCode());
        copy.setErrorDescription(item.getErrorDescription());
        copy.setCachedJson(item.getCachedJson());

        if(item.getArtists() != null) {
            Iterator<Artist2> itr = item.getArtists().iterator();
            while(itr.hasNext()) {
                Artist2 artist = ModelCopier.copyArtistInfo(itr.next());
                if(artist != null) {
                    copy.addArtist(artist);
                }
            }
        }

        return copy;
    }


    /**
     * Copies a Channel2's ids, name, thumb and count, then each song through copyMusic, skipping
     * null results.
     */
    public static Channel2 copyPlaylist(Channel2 item) {
        if (item == null) {
            return null;
        }

        Channel2 copy = new Channel2();

        copy.artistId = item.artistId;
        copy.channelId = item.channelId;
        copy.count = item.count;
        copy.name = item.name;
        copy.thumb = item.thumb;

        copy.setErrorCode(item.getErrorCode());
        copy.setErrorDescription(item.getErrorDescription());
        copy.setCachedJson(item.getCachedJson());

        if(item.getMusicList() != null) {
            Iterator<Music2> itr = item.getMusicList().iterator();
            while(itr.hasNext()) {
                Music2 music = ModelCopier.copyMusic(itr.next());
                if(music != null) {
                    copy.addMusic(music);
                }
            }
        }
        return copy;
    }

    /**
     * A leaf copy of the four public FocusPic fields; type is copied as is, so an invalid type
     * survives the copy even though parsing would have removed it.
     */
    public static FocusPic copyFocusPic(FocusPic item) {
        if (item == null) {
            return null;
        }

        FocusPic copy = new FocusPic();

        copy.imageUrl = item.imageUrl;
        copy.description = item.description;
        copy.type = item.type;
        copy.code = item.code;

        copy.setErrorCode(item.getErrorCode());
        copy.setErrorDescription(item.getErrorDescription());
        copy.setCachedJson(item.getCachedJson());

        return copy;
    }

    /**
     * FocusList2 starts with an empty items list and addItem appends to it, so a source with null
     * items gives a copy with an empty list rather than null.
     */
    public static FocusList2 copyFocusList(FocusList2 item) {
        if (item == null) {
            return null;
        }

        FocusList2 copy = new FocusList2();

        copy.setErrorCode(item.getErrorCode());
        copy.setErrorDescription(item.getErrorDescription());
        copy.setCachedJson(item.getCachedJson());

        if(item.getItems() != null) {
            Iterator<FocusPic> itr = item.getItems().iterator();
            while(itr.hasNext()) {
                FocusPic focusPic = ModelCopier.copyFocusPic(itr.next());
                if(focusPic != null) {
                    copy.addItem(focusPic);
                }
            }
        }
        return copy;
    }

    /**
     * Goes through the setters because Channel3's fields are private.
     */
    public static Channel3 copyChannel(Channel3 item) {
        if (item == null) {
            return null;
        }

        Channel3 copy = new Channel3();

        copy.setAlbumId(item.getAlbumId());
        copy.setArtistId(item.getArtistId());
        copy.setAvatarS500(item.getAvatarS500());
        copy.setAvatarS180(item.getAvatarS180());
        copy.setLrcLink(item.getLrcLink());
        copy.setPicS500(item.getPicS500());
        copy.setPicS1000(item.getPicS1000());
        copy.setPicS180(item.getPicS180());
        copy.setAuthor(item.getAuthor());
        copy.setSongId(item.getSongId());
        copy.setTitle(item.getTitle());

        copy.setErrorCode(item.getErrorCode());
        copy.setErrorDescription(item.getErrorDescription());
        copy.setCachedJson(item.getCachedJson());

        return copy;
    }

    /**
     * ChannelList.setChannels is private, so the list is rebuilt through addChannel, which creates
     * it on the first add; a source with a null or empty list leaves the copy's list null.
     */
    public static ChannelList copyChannelList(ChannelList item) {
        if (item == null) {
            return null;
        }

        ChannelList copy = new ChannelList();

        copy.setErrorCode(item.getErrorCode());
        copy.setErrorDescription(item.getErrorDescription());
        copy.setCachedJson(item.getCachedJson());

        if(item.getChannels() != null) {
            Iterator<Channel3> itr = item.getChannels().iterator();
            while(itr.hasNext()) {
                Channel3 channel = ModelCopier.copyChannel(itr.next());
                if(channel != null) {
                    copy.addChannel(channel);
                }
            }
        }
        return copy;
    }

    /**
     * total and haveMore are copied as stored, not derived from the tracks, and each track is
     * copied through copyTrack.
     */
    public static PlaylistPage copyTrackList(PlaylistPage item) {
        if (item == null) {
            return null;
        }

        PlaylistPage copy = new PlaylistPage();

        copy.setTotal(item.getTotal());
        copy.setHaveMore(item.getHaveMore());

        copy.setErrorCode(item.getErrorCode());
        copy.setErrorDescription(item.getErrorDescription());
        copy.setCachedJson(item.getCachedJson());

        if(item.getItems() != null) {
            Iterator<Playlist2> itr = item.getItems().iterator();
            while(itr.hasNext()) {
                Playlist2 track = ModelCopier.copyTrack(itr.next());
                if(track != null) {
                    copy.addItem(track);
                }
            }
        }
        return copy;
    }

    /**
     * A leaf copy made entirely through Playlist2's getters and setters.
     */
    public static Playlist2 copyTrack(Playlist2 item) {
        if (item == null) {
            return null;
        }

        Playlist2 copy = new Playlist2();

        copy.setCollectNum(item.getCollectNum());
        copy.setWidth(item.getWidth());
        copy.setHeight(item.getHeight());
        copy.setListId(item.getListId());
        copy.setTitle(item.getTitle());
        copy.setPic300(item.getPic300());
        copy.setTag(item.getTag());
        copy.setPicW300(item.getPicW300());

        copy.setErrorCode(item.getErrorCode());
        copy.setErrorDescription(item.getErrorDescription());
        copy.setCachedJson(item.getCachedJson());

        return copy;
    }

    /**
     * Copies the chart's scalar fields through setters, then each song through copyMusic, skipping
     * null results.
     */
    public static PlaylistDetail copyChart(PlaylistDetail item) {
        if (item == null) {
            return null;
        }

        PlaylistDetail copy = new PlaylistDetail();

        copy.setCollectNum(item.getCollectNum());
        copy.setHeight(item.getHeight());
        copy.setWidth(item.getWidth());
        copy.setListenum(item.getListenum());
        copy.setListId(item.getListId());
        copy.setPic300(item.getPic300());
        copy.setPicW300(item.getPicW300());
        copy.setTag(item.getTag());
        copy.setTitle(item.getTitle());
        copy.setUrl(item.getUrl());

        copy.setErrorCode(item.getErrorCode());
        copy.setErrorDescription(item.getErrorDescription());
        copy.setDesc(item.getDesc());
        copy.setCachedJson(item.getCachedJson());

        if(item.getItems() != null) {
            Iterator<Music2> itr = item.getItems().iterator();
            while(itr.hasNext()) {
                Music2 music = ModelCopier.copyMusic(itr.next());
                if(music != null) {
                    copy.addItem(music);
                }
            }
        }
        return copy;
    }

    /**
     * Copies cid and title, then each Channel2 through copyPlaylist, so every channel's songs are
     * copied as well.
     */
    public static RadioCategory copyPlaylistList(RadioCategory item) {
        if (item == null) {
            return null;
        }

        RadioCategory copy = new RadioCategory();

        copy.cid = item.cid;
        copy.title = item.title;

        copy.setErrorCode(item.getErrorCode());
        copy.setErrorDescription(item.getErrorDescription());
        copy.setCachedJson(item.getCachedJson());

        if(item.getChannels() != null) {
            Iterator<Channel2> itr = item.getChannels().iterator();
            while(itr.hasNext()) {
                Channel2 channel = ModelCopier.copyPlaylist(itr.next());
                if(channel != null) {
                    copy.addChannel(channel);
                }
            }
        }
        return copy;
    }

    /**
     * copyPlaylistList returns null for a null category, and that null reaches addRadio as is,
     * because no check is made before the add.
     */
    public static RadioList2 copyPlaylistGroup(RadioList2 item) {
        if (item == null) {
            return null;
        }

        RadioList2 copy = new RadioList2();

        copy.setErrorCode(item.getErrorCode());
        copy.setErrorDescription(item.getErrorDescription());
        copy.setCachedJson(item.getCachedJson());

        if(item.getRadios() != null) {
            Iterator<RadioCategory> itr = item.getRadios().iterator();
            while(itr.hasNext()) {
                RadioCategory radio = ModelCopier.copyPlaylistList(itr.next());
                copy.addRadio(radio);
            }
        }

        return copy;
    }

    /**
     * album and artist go through copyAlbum and copyArtistInfo, which return null for null, so a
     * result without them keeps null there; rsWords is assigned by reference and is shared with
     * the source.
     */
    public static SearchResult2 copySongSheet(SearchResult2 item) {
        if (item == null) {
            return null;
        }

        SearchResult2 copy = new SearchResult2();

        copy.album = ModelCopier.copyAlbum(item.album);
        copy.artist = ModelCopier.copyArtistInfo(item.artist);
        copy.total = item.total;
        copy.query = item.query;
        copy.rsWords = item.rsWords;
        copy.setErrorCode(item.getErrorCode());
        copy.setErrorDescription(item.getErrorDescription());
        copy.setCachedJson(item.getCachedJson());

        if(item.getSongs() != null) {
            Iterator<Music2> itr = item.getSongs().iterator();
            while(itr.hasNext()) {
                Music2 music = ModelCopier.copyMusic(itr.next());
                if(music != null) {
                    copy.addSong(music);
                }
            }
        }
        return copy;
    }

    /**
     * Each suggestion is re-added as the same String object, which is immutable; null entries are
     * passed to addSuggestion too.
     */
    public static SearchSuggestions copyStringList(SearchSuggestions item) {
        if (item == null) {
            return null;
        }

        SearchSuggestions copy = new SearchSuggestions();

        copy.setErrorCode(item.getErrorCode());
        copy.setErrorDescription(item.getErrorDescription());
        copy.setCachedJson(item.getCachedJson());

        if(item.getSuggestions() != null) {
            Iterator<String> itr = item.getSuggestions().iterator();
            while(itr.hasNext()) {
                copy.addSuggestion(itr.next());
            }
        }
        return copy;
    }

    /**
     * A leaf copy of id, content and type plus the inherited state.
     */
    public static TopListDescription2 copyTag(TopListDescription2 item) {
        if (item == null) {
            return null;
        }

        TopListDescription2 copy = new TopListDescription2();

        copy.id = item.id;
        copy.content = item.content;
        copy.type = item.type;

        copy.setErrorCode(item.getErrorCode());
        copy.setErrorDescription(item.getErrorDescription());
        copy.setCachedJson(item.getCachedJson());

        return copy;
    }

    public static TopListDescriptionList2 copyTagList(TopListDescriptionList2 item) {
        if (item == null) {
            return null;
        }

        TopListDescriptionList2 copy = new TopListDescriptionList2();

        copy.setErrorCode(item.getErrorCode());
        copy.setErrorDescription(item.getErrorDescription());
        copy.setCachedJson(item.getCachedJson());

        if(item.getDescriptions() != null) {
            Iterator<TopListDescription2> itr = item.getDescriptions().iterator();
            while(itr.hasNext()) {
                TopListDescription2 description = ModelCopier.copyTag(itr.next());
                if(description != null) {
                    copy.addDescription(description);
                }
            }
        }
        return copy;
    }

    /**
     * Copies the topic's String fields, then each song through copyMusic, skipping null results.
     */
    public static Topic2 copyCategory(Topic2 item) {
        if (item == null) {
            return null;
        }

        Topic2 copy = new Topic2();

        copy.code = item.code;
        copy.createTime = item.createTime;
        copy.desc = item.desc;
        copy.albumName = item.albumName;
        copy.picS640 = item.picS640;
        copy.picQq = item.picQq;
        copy.albumPic = item.albumPic;

        copy.setErrorCode(item.getErrorCode());
        copy.setErrorDescription(item.getErrorDescription());
        copy.setCachedJson(item.getCachedJson());

        if(item.getSongs() != null) {
            Iterator<Music2> itr = item.getSongs().iterator();
            while(itr.hasNext()) {
                Music2 music = ModelCopier.copyMusic(itr.next());
                if(music != null) {
                    copy.addSong(music);
                }
            }
        }
        return copy;
    }

    /**
     * totalCount is copied as stored; each topic is copied through copyCategory, which also copies
     * that topic's songs.
     */
    public static TopicList2 copyCategoryList(TopicList2 item) {
        if (item == null) {
            return null;
        }

        TopicList2 copy = new TopicList2();

        copy.totalCount = item.totalCount;
        copy.setErrorCode(item.getErrorCode());
        copy.setErrorDescription(item.getErrorDescription());
        copy.setCachedJson(item.getCachedJson());

        if(item.getTopics() != null) {
            Iterator<Topic2> itr = item.getTopics().iterator();
            while(itr.hasNext()) {
                Topic2 topic = ModelCopier.copyCategory(itr.next());
                if(topic != null) {
                    copy.addTopic(topic);
                }
            }
        }
        return copy;
    }
}
