/*
 * Part of the backend stand-in: users' photo albums (ShopService.asmx getPhotos, addPhoto, DelUserPhoto).
 * Uploaded pictures are stored under UserPhotos/ and served back; a user's PhotoCount follows the album.
 */
package backend;

import java.util.ArrayList;
import java.util.List;

final class Album {
	static final class Photo {
		long pid, uid;
		String name, file, createTime;
	}

	private final Server server;
	private final List<Photo> photos = new ArrayList<>();
	private long nextPid = 1;

	Album(Server server) {
		this.server = server;
		server.register("getPhotos", p -> {
			List<Node> page = new ArrayList<>();
			for (Photo photo : Notices.page(of(p.num("uid")), p.integer("pageIndex"), p.integer("pageSize")))
				page.add(node(photo));
			return page;
		});
		server.register("addPhoto", p -> {
			Accounts.User u = server.accounts.get(p.num("uid"));
			if (u == null)
				return 0;
			if (!Accounts.tokenOk(u, p.str("token")))
				return -1;
			byte[] picture;
			try {
				picture = Files.decode(p.str("uploadImageStr"));
			} catch (IllegalArgumentException e) {
				picture = new byte[0];
			}
			if (picture.length == 0)
				return -2;
			Photo photo = new Photo();
			photo.pid = nextPid++;
			photo.uid = u.uid;
			photo.name = p.str("photoname");
			photo.file = server.files.store("UserPhotos", picture);
			photo.createTime = Server.now();
			photos.add(photo);
			u.photoCount = of(u.uid).size();
			server.rewards.event(u, "photo");
			return 1;
		});
		server.register("DelUserPhoto", p -> {
			Accounts.User u = server.accounts.get(p.num("uid"));
			if (u == null || !Accounts.tokenOk(u, p.str("token")))
				return -1;
			long pid = p.num("pid");
			if (!photos.removeIf(photo -> photo.pid == pid && photo.uid == u.uid))
				return 0;
			u.photoCount = of(u.uid).size();
			return 1;
		});
	}

	/** A user's photos, newest first. */
	List<Photo> of(long uid) {
		List<Photo> mine = new ArrayList<>();
		for (int i = photos.size() - 1; i >= 0; i--)
			if (photos.get(i).uid == uid)
				mine.add(photos.get(i));
		return mine;
	}

	private Node node(Photo photo) {
		Accounts.User u = server.accounts.get(photo.uid);
		return new Node("Photo").put("UID", photo.uid).put("UserLoginName", u.username).put("UesrName", u.nick)
				.put("PhotoName", photo.name).put("PID", photo.pid).put("ImgUrl", photo.file)
				.put("SmallImgUrl", photo.file).put("CreateTime", photo.createTime).put("IsUsed", true);
	}
}
