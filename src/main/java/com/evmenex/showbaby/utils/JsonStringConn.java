/*
 * Turns JSON text from the server into the app's entity objects, with one static parser per
 * response shape, and downloads single images on a worker thread. Each parser takes the raw
 * response string and a Handler and fills the entity through getString and getJSONArray calls, so
 * a missing key or a wrong shape throws JSONException and aborts the whole parse. On that path
 * several parsers post a Message with what = 3 and an error text to the handler, then return null,
 * so callers must treat null as failure. Paged responses are an object holding page_no, total_page
 * and a msg array, message_string reads an object of five arrays, and the rest start from a
 * top-level array. bitmap is the only method that starts a thread; it reports back through the
 * handler with what = 6 for a decoded image and what = 2 for a failure.
 */
package com.evmenex.showbaby.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evmenex.showbaby.entity.Action;
import com.evmenex.showbaby.entity.ActionDefault;
import com.evmenex.showbaby.entity.ActionDetail;
import com.evmenex.showbaby.entity.ActionList;
import com.evmenex.showbaby.entity.Adver;
import com.evmenex.showbaby.entity.Child;
import com.evmenex.showbaby.entity.ChildAction;
import com.evmenex.showbaby.entity.Childdetail;
import com.evmenex.showbaby.entity.Circle;
import com.evmenex.showbaby.entity.CircleClass;
import com.evmenex.showbaby.entity.CircleDetail;
import com.evmenex.showbaby.entity.CircleList;
import com.evmenex.showbaby.entity.Comment;
import com.evmenex.showbaby.entity.Label;
import com.evmenex.showbaby.entity.MyAction;
import com.evmenex.showbaby.entity.MyCircle;
import com.evmenex.showbaby.entity.MyMessage;
import com.evmenex.showbaby.entity.Reply;
import com.evmenex.showbaby.entity.ReplyList;
import com.evmenex.showbaby.entity.Topic;
import com.evmenex.showbaby.entity.TopicDetail;
import com.evmenex.showbaby.entity.TopicList;
import com.evmenex.showbaby.entity.UserName;
import com.evmenex.showbaby.entity.User_Father;
import com.evmenex.showbaby.entity.Version;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no fields and holds only static methods, so calls share no state; the handler passed in is
 * the only channel for reporting errors or results back.
 */
public class JsonStringConn {
	// 登录返回的数据
	public static UserName input_user(String arr, Handler hand) {
		try {
			JSONArray arrs = new JSONArray(arr);
			JSONObject person;
			for (int i = 0; i < arrs.length(); i++) {
				person = arrs.getJSONObject(i);
				UserName user = new UserName();
				user.setUser_id(person.getString("id"));
				user.setUser_name(person.getString("name"));
				user.setToken(person.getString("token"));
				return user;
			}

		} catch (JSONException e) {
			// Reached when the text is not a JSON array or an element lacks id, name or token
			// (getString throws for absent names); the handler gets what = 3 with the error text
			// in obj, and the method then falls through to return null.
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "数据异常";
			hand.sendMessage(msg);
			e.printStackTrace();
		}
		return null;
	}

	// 个人信息返回的数据
	public static User_Father information(String result, Handler hand) {
		try {
			JSONArray array = new JSONArray(result);
			JSONObject object;
			for (int i = 0; i < array.length(); i++) {
				object = array.getJSONObject(i);
				User_Father fathr = new User_Father();
				fathr.setName(object.getString("name"));
				fathr.setRelation(object.getString("relation"));
				fathr.setImage(object.getString("image"));
				return fathr;
			}
		} catch (JSONException e) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "数据异常";
			hand.sendMessage(msg);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Maps every array element to a Child with name, id and image; an empty array yields an empty
	 * list rather than null, so null from this method always means the parse failed.
	 */
	public static List<Child> baobao_list_string(String arr, Handler hand) {
		try {
			JSONArray arrs = new JSONArray(arr);
			List<Child> child = new ArrayList<Child>();
			for (int i = 0; i < arrs.length(); i++) {
				JSONObject bb = arrs.getJSONObject(i);
				Child bab = new Child();
				bab.setName(bb.getString("name"));
				bab.setId(bb.getString("id"));
				bab.setImage(bb.getString("image"));
				child.add(bab);
			}
			return child;
		} catch (JSONException e) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "数据异常";
			hand.sendMessage(msg);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Works like baobao_list_string but builds Label objects and also reads num; the JSON key
	 * image is stored through setImg.
	 */
	public static List<Label> biaoqian_list_string(String arr, Handler hand) {
		try {
			JSONArray arrs = new JSONArray(arr);
			List<Label> child = new ArrayList<Label>();
			for (int i = 0; i < arrs.length(); i++) {
				JSONObject bb = arrs.getJSONObject(i);
				Label bab = new Label();
				bab.setName(bb.getString("name"));
				bab.setId(bb.getString("id"));
				bab.setNum(bb.getString("num"));
				bab.setImg(bb.getString("image"));
				child.add(bab);
			}
			return child;
		} catch (JSONException e) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "数据异常";
			hand.sendMessage(msg);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Needs only id and name per element, so it accepts elements without num or image; those Label
	 * fields are not set here.
	 */
	public static List<Label> biaoqian_list_string1(String arr, Handler hand) {
		try {
			JSONArray arrs = new JSONArray(arr);
			List<Label> child = new ArrayList<Label>();
			for (int i = 0; i < arrs.length(); i++) {
				JSONObject bb = arrs.getJSONObject(i);
				Label bab = new Label();
				bab.setName(bb.getString("name"));
				bab.setId(bb.getString("id"));
				child.add(bab);
			}
			return child;
		} catch (JSONException e) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "数据异常";
			hand.sendMessage(msg);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unlike input_user, the loop does not return early: each element replaces child, so the last
	 * element wins, and an empty array returns null without any handler message.
	 */
	public static Childdetail child_detail_string(String arr, Handler hand) {
		try {
			JSONArray arrs = new JSONArray(arr);
			Childdetail child = null;
			for (int i = 0; i < arrs.length(); i++) {
				JSONObject bb = arrs.getJSONObject(i);
				child = new Childdetail();
				child.setName(bb.getString("name"));
				child.setAddress(bb.getString("address"));
				child.setBgimg(bb.getString("bgimg"));
				child.setBirth(bb.getString("birth"));
				child.setBirth_time(bb.getString("birth_time"));
				child.setHeight(bb.getString("height"));
				child.setHospital(bb.getString("hospital"));
				child.setSex(bb.getString("sex"));
				child.setTime(bb.getString("time"));
				child.setToux(bb.getString("toux"));
				child.setWeight(bb.getString("weight"));
			}
			return child;
		} catch (JSONException e) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "数据异常";
			hand.sendMessage(msg);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses a paged response, an object whose page_no and total_page are copied as strings and
	 * whose msg holds the items.
	 */
	public static ActionList action_list_string(String arr, Handler hand) {
		try {
			JSONObject obg = new JSONObject(arr);
			ActionList acll = new ActionList();
			acll.setPage_no(obg.getString("page_no"));
			acll.setTotal_page(obg.getString("total_page"));
			// msg is read with getString and parsed again, which accepts both an embedded array
			// (getString yields its JSON text) and a string value that contains array text.
			JSONArray arrs = new JSONArray(obg.getString("msg"));
			List<Action> ac = new ArrayList<Action>();
			for (int i = 0; i < arrs.length(); i++) {
				JSONObject bb = arrs.getJSONObject(i);
				Action a = new Action();
				a.setContent(bb.getString("content"));
				a.setTime(bb.getString("time"));
				a.setId(bb.getString("id"));
				a.setImage(bb.getString("image"));
				a.setImage_bb(bb.getString("image_bb"));
				a.setName(bb.getString("name"));
				a.setType(bb.getString("type"));
				ac.add(a);
			}
			acll.setAction(ac);
			return acll;
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "数据异常";
			hand.sendMessage(msg);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds one ActionDetail and keeps the last array element; each element must carry banner and
	 * comment arrays, or getJSONArray throws.
	 */
	public static ActionDetail action_detail_string(String arr, Handler hand) {
		try {
			JSONArray arrs = new JSONArray(arr);
			// These two lists are created once, outside the loop, so if the array held two
			// elements the returned detail would list the banners and comments of both.
			List<String> image = new ArrayList<String>();
			List<Comment> commit = new ArrayList<Comment>();
			ActionDetail ac = null;
			for (int i = 0; i < arrs.length(); i++) {
				JSONObject bb = arrs.getJSONObject(i);
				ac = new ActionDetail();
				ac.setContent(bb.getString("content"));
				ac.setAddress(bb.getString("address"));
				ac.setId(bb.getString("id"));
				ac.setType(bb.getString("type"));
				ac.setComment_num(bb.getString("comment_num"));
				ac.setBb_uid(bb.getString("bb_uid"));
				ac.setBb_id(bb.getString("bb_id"));
				ac.setUser_img(bb.getString("user_img"));
				ac.setFriend_status(bb.getString("friend_status"));
				ac.setWatch_status(bb.getString("watch_status"));
				ac.setLike_status(bb.getString("like_status"));
				ac.setVedio(bb.getString("video"));
				// Each banner entry is an object, and only its banner_img string is kept, so the
				// detail's banner is a plain list of image strings.
				JSONArray jay = bb.getJSONArray("banner");
			
				for (int j = 0; j < jay.length(); j++) {
					JSONObject obct = jay.getJSONObject(j);
					String img = obct.getString("banner_img");
					image.add(img);
				}
				ac.setBanner(image);
				JSONArray comm = bb.getJSONArray("comment");
				for (int k = 0; k < comm.length(); k++) {
					JSONObject obg = comm.getJSONObject(k);
					Comment com = new Comment();
					com.setComment(obg.getString("comment"));
					com.setComment_img(obg.getString("comment_img"));
					com.setComment_name(obg.getString("comment_name"));
					com.setComment_time(obg.getString("comment_time"));
					com.setComment_id(obg.getString("comment_uid"));
					// The comment type is set to the literal "3" here rather than read from the
					// JSON entry.
					com.setType("3");
					commit.add(com);
				}
				ac.setComment(commit);
			}
		
			return ac;
		} catch (JSONException e) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "数据异常";
			hand.sendMessage(msg);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same layout as action_detail_string, bb_id and comment_uid included. This variant does not
	 * read "video".
	 */
	public static ActionDetail action_detail_string1(String arr, Handler hand) {
		try {
			JSONArray arrs = new JSONArray(arr);
			List<String> image = new ArrayList<String>();
			List<Comment> commit = new ArrayList<Comment>();
			ActionDetail ac = null;
			for (int i = 0; i < arrs.length(); i++) {
				JSONObject bb = arrs.getJSONObject(i);
				ac = new ActionDetail();
				ac.setContent(bb.getString("content"));
				ac.setAddress(bb.getString("address"));
				ac.setId(bb.getString("id"));
				ac.setType(bb.getString("type"));
				ac.setComment_num(bb.getString("comment_num"));
				ac.setBb_uid(bb.getString("bb_uid"));
				ac.setBb_id(bb.getString("bb_id"));
				ac.setUser_img(bb.getString("user_img"));
				ac.setFriend_status(bb.getString("friend_status"));
				ac.setWatch_status(bb.getString("watch_status"));
				ac.setLike_status(bb.getString("like_status"));
				JSONArray jay = bb.getJSONArray("banner");
				for (int j = 0; j < jay.length(); j++) {
					JSONObject obct = jay.getJSONObject(j);
					String img = obct.getString("banner_img");
					image.add(img);
				}
				ac.setBanner(image);
				JSONArray comm = bb.getJSONArray("comment");
				for (int k = 0; k < comm.length(); k++) {
					JSONObject obg = comm.getJSONObject(k);
					Comment com = new Comment();
					com.setComment(obg.getString("comment"));
					com.setComment_id(obg.getString("comment_uid"));
					com.setComment_img(obg.getString("comment_img"));
					com.setComment_name(obg.getString("comment_name"));
					com.setComment_time(obg.getString("comment_time"));
					com.setType("3");
					commit.add(com);
				}
				ac.setComment(commit);
			}
			return ac;
		} catch (JSONException e) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "数据异常";
			hand.sendMessage(msg);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds the Comment for a newly posted entry from img, name and content; the last element
	 * wins, and an empty array returns null.
	 */
	public static Comment send_comment_string(String arr, Handler hand) {
		try {
			JSONArray arrs = new JSONArray(arr);
			Comment com = null;
			for (int i = 0; i < arrs.length(); i++) {
				JSONObject obj = arrs.getJSONObject(i);
				com = new Comment();
				com.setComment_img(obj.getString("img"));
				com.setComment_name(obj.getString("name"));
				com.setComment(obj.getString("content"));
				// The time is a fixed literal label rather than a value from the response, so
				// every comment built here shows the same time text.
				com.setComment_time("1分钟前");

			}
			return com;
		} catch (JSONException e) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "数据异常";
			hand.sendMessage(msg);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns id and name pairs only; an empty array gives an empty list.
	 */
	public static List<CircleClass> circle_list_string(String arr, Handler hand) {
		try {
			JSONArray jar = new JSONArray(arr);
			List<CircleClass> cir = new ArrayList<CircleClass>();
			for (int i = 0; i < jar.length(); i++) {
				JSONObject obj = jar.getJSONObject(i);
				CircleClass c = new CircleClass();
				c.setId(obj.getString("id"));
				c.setName(obj.getString("name"));
				cir.add(c);
			}
			return cir;
		} catch (JSONException e) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "数据异常";
			hand.sendMessage(msg);
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Builds full Circle entries including status, and each element needs all five keys.
	 */
	public static List<Circle> circle_list_string1(String arr, Handler hand) {
		try {
			JSONArray jar = new JSONArray(arr);
			List<Circle> cir = new ArrayList<Circle>();
			for (int i = 0; i < jar.length(); i++) {
				JSONObject obj = jar.getJSONObject(i);
				Circle c = new Circle();
				c.setId(obj.getString("id"));
				c.setName(obj.getString("name"));
				c.setDescription(obj.getString("description"));
				c.setImage(obj.getString("image"));
				c.setStatus(obj.getString("status"));
				cir.add(c);
			}
			return cir;
		} catch (JSONException e) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "数据异常";
			hand.sendMessage(msg);
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Combines three arrays from each element into a MyCircle: adver entries become Adver image
	 * and link pairs, and circle and my_circle entries become Circle objects built from the
	 * circle_-prefixed keys plus topic_num.
	 */
	public static MyCircle my_circle_string(String arr, Handler hand) {
		try {
			JSONArray jar = new JSONArray(arr);
			// The three lists live outside the loop while mc is replaced for each element, so the
			// result is the last MyCircle holding the entries of every element; an empty array
			// returns null.
			MyCircle mc = null;
			List<Adver> adv = new ArrayList<Adver>();
			List<Circle> cir = new ArrayList<Circle>();
			List<Circle> my_cir = new ArrayList<Circle>();
			for (int i = 0; i < jar.length(); i++) {
				JSONObject obj = jar.getJSONObject(i);
				mc = new MyCircle();
				JSONArray adver = obj.getJSONArray("adver");
				for (int j = 0; j < adver.length(); j++) {
					JSONObject ar = adver.getJSONObject(j);
					Adver ads = new Adver();
					ads.setImage(ar.getString("image"));
					ads.setLink(ar.getString("link"));
					adv.add(ads);
				}
				mc.setAdver(adv);
				JSONArray circle = obj.getJSONArray("circle");
				for (int k = 0; k < circle.length(); k++) {
					JSONObject ar = circle.getJSONObject(k);
					Circle ci = new Circle();
					ci.setImage(ar.getString("circle_img"));
					ci.setDescription(ar.getString("circle_description"));
					ci.setId(ar.getString("circle_id"));
					ci.setName(ar.getString("circle_name"));
					ci.setTopic_num(ar.getString("topic_num"));
					cir.add(ci);
				}
				mc.setCircle(cir);
				JSONArray my_circle = obj.getJSONArray("my_circle");
				for (int k = 0; k < my_circle.length(); k++) {
					JSONObject ar = my_circle.getJSONObject(k);
					Circle ci = new Circle();
					ci.setImage(ar.getString("circle_img"));
					ci.setDescription(ar.getString("circle_description"));
					ci.setId(ar.getString("circle_id"));
					ci.setName(ar.getString("circle_name"));
					ci.setTopic_num(ar.getString("topic_num"));
					my_cir.add(ci);
				}
				mc.setMy_circle(my_cir);

			}
			return mc;
		} catch (JSONException e) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "数据异常";
			hand.sendMessage(msg);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Paged like action_list_string, but all msg elements collapse into one CircleDetail: the
	 * circle header comes from the last element, while top_article and article_info entries of
	 * every element accumulate in the two shared lists.
	 */
	public static CircleList topic_list_string(String arr, Handler hand) {
		try {
			JSONObject arrs = new JSONObject(arr);
			CircleList cir = new CircleList();
			cir.setPage_no(arrs.getString("page_no"));
			cir.setTotal_page(arrs.getString("total_page"));
			JSONArray js = new JSONArray(arrs.getString("msg"));
			CircleDetail cl = null;
			List<TopicDetail> top = new ArrayList<TopicDetail>();
			List<TopicDetail> art_inf = new ArrayList<TopicDetail>();
			for (int i = 0; i < js.length(); i++) {
				JSONObject obj = js.getJSONObject(i);
				cl = new CircleDetail();
				// The header is a nested object, not an array, so getJSONObject is used; its image
				// key is circle_image, unlike the circle_img read by my_circle_string.
				JSONObject cricle = obj.getJSONObject("cricle");
				Circle ci = new Circle();
				ci.setImage(cricle.getString("circle_image"));
				ci.setId(cricle.getString("circle_id"));
				ci.setName(cricle.getString("circle_name"));
				ci.setMember_num(cricle.getString("member_num"));
				ci.setTopic_num(cricle.getString("topic_num"));
				ci.setUname(cricle.getString("uname"));
				cl.setCircle(ci);
				JSONArray jay = obj.getJSONArray("top_article");
				for (int j = 0; j < jay.length(); j++) {
					JSONObject jobj = jay.getJSONObject(j);
					TopicDetail tc = new TopicDetail();
					tc.setArticle_id(jobj.getString("article_id"));
					tc.setArticle_title(jobj.getString("article_title"));
					top.add(tc);
				}
				cl.setTop_article(top);
				JSONArray art = obj.getJSONArray("article_info");
				for (int k = 0; k < art.length(); k++) {
					JSONObject aobj = art.getJSONObject(k);
					TopicDetail tc = new TopicDetail();
					tc.setArticle_id(aobj.getString("article_id"));
					tc.setArticle_title(aobj.getString("article_title"));
					tc.setArticle_time(aobj.getString("article_time"));
					tc.setArticle_user(aobj.getString("article_user"));
					tc.setComment_num(aobj.getString("comment_num"));
					tc.setImg(aobj.getString("img"));
					// The JSON key new is stored through setNew_topic.
					tc.setNew_topic(aobj.getString("new"));
					art_inf.add(tc);
				}
				cl.setArticle_info(art_inf);
			}
			// If msg is empty, cl is still null here, so the CircleList carries a null detail
			// alongside valid paging fields.
			cir.setCircle_lsit(cl);
			return cir;
		} catch (JSONException e) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "数据异常";
			hand.sendMessage(msg);
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Reads circle info plus a nested user object for each element; the join key is stored through
	 * setStatus, and the last element wins.
	 */
	public static Circle circle_message_string(String arr, Handler hand) {
		try {
			JSONArray jar = new JSONArray(arr);
			Circle ci = null;
			for (int i = 0; i < jar.length(); i++) {
				JSONObject jai = jar.getJSONObject(i);
				ci = new Circle();
				ci.setImage(jai.getString("circle_img"));
				ci.setName(jai.getString("circle_name"));
				ci.setDescription(jai.getString("circle_description"));
				ci.setCircle_sort(jai.getString("circle_sort"));
				ci.setMember_num(jai.getString("member_num"));
				ci.setTopic_num(jai.getString("topic_num"));
				ci.setRule(jai.getString("rule"));
				ci.setMaster(jai.getString("master"));
				ci.setStatus(jai.getString("join"));
				// user must be a JSON object, and its uid, uimg, beibi and uname go onto the same
				// Circle rather than onto a separate entity.
				JSONObject obj = jai.getJSONObject("user");
				ci.setUid(obj.getString("uid"));
				ci.setUimg(obj.getString("uimg"));
				ci.setBeibi(obj.getString("beibi"));
				ci.setUname(obj.getString("uname"));
			}
			return ci;
		} catch (JSONException e) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "数据异常";
			hand.sendMessage(msg);
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Parses a topic with its comments, and each comment with its comment_reply array, into Topic,
	 * Comment and Reply objects.
	 */
	public static Topic topic_detail_string(String arr, Handler hand) {
		try {
			JSONArray jar = new JSONArray(arr);
			// jas sits outside the loop, so comments from every element are collected, while to
			// holds only the last element.
			List<Comment> jas = new ArrayList<Comment>();
			Topic to = null;
			for (int i = 0; i < jar.length(); i++) {
				JSONObject obj = jar.getJSONObject(i);
				to = new Topic();
				to.setArticle_title(obj.getString("article_title"));
				to.setCircle_id(obj.getString("circle_id"));
				to.setCircle_name(obj.getString("circle_name"));
				to.setComment_num(obj.getString("comment_num"));
				to.setUimg(obj.getString("uimg"));
				to.setUname(obj.getString("uname"));
				to.setBeibi(obj.getString("beibi"));
				to.setArticle_photo(obj.getString("article_photo"));
				to.setTime(obj.getString("time"));
				to.setContent(obj.getString("content"));
				JSONArray jay = obj.getJSONArray("comment");
				for (int j = 0; j < jay.length(); j++) {
					JSONObject jbbj = jay.getJSONObject(j);
					Comment com = new Comment();
					com.setComment_id(jbbj.getString("comment_id"));
					com.setComment_img(jbbj.getString("uimg"));
					com.setComment_name(jbbj.getString("uname"));
					com.setBeibi(jbbj.getString("beibi"));
					com.setComment_time(jbbj.getString("time"));
					com.setComment(jbbj.getString("content"));
					com.setFloor(jbbj.getString("floor"));
					JSONArray jass = jbbj.getJSONArray("comment_reply");
					// jai is created only when the first reply is read, so a comment with an empty
					// comment_reply array gets a null reply list, not an empty one, and readers of
					// getReply must check for null.
					List<Reply> jai = null;
					for (int k = 0; k < jass.length(); k++) {
						JSONObject jayy = jass.getJSONObject(k);
						if (jai == null) {
							jai = new ArrayList<Reply>();
						}
						Reply ee = new Reply();
						ee.setReply_comment(jayy.getString("reply_comment"));
						ee.setReply_floor(jayy.getString("reply_floor"));
						ee.setReply_name(jayy.getString("reply_name"));
						jai.add(ee);
					}
					com.setReply(jai);
					jas.add(com);
				}
				to.setComment(jas);
			}
			return to;
		} catch (JSONException e) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "数据异常";
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds one Comment from a posted topic reply; here the keys are id, image and name rather
	 * than the comment_id, uimg and uname read by topic_detail_string.
	 */
	public static Comment send_topic_string(String arr, Handler hand) {
		try {
			JSONArray jar = new JSONArray(arr);
			Comment com = null;
			// ee is declared before the outer loop and created lazily, so it stays null when no
			// element has replies and otherwise collects the replies of all elements.
			List<Reply> ee = null;
			for (int i = 0; i < jar.length(); i++) {
				JSONObject obj = jar.getJSONObject(i);
				com = new Comment();
				com.setComment_id(obj.getString("id"));
				com.setComment_img(obj.getString("image"));
				com.setComment_name(obj.getString("name"));
				com.setBeibi(obj.getString("beibi"));
				com.setComment_time(obj.getString("time"));
				com.setComment(obj.getString("content"));
				com.setFloor(obj.getString("floor"));
				JSONArray jay = obj.getJSONArray("reply_comment");
				for(int j=0;j<jay.length();j++)
				{
					JSONObject jai = jay.getJSONObject(j);
					if (ee == null) {
						ee = new ArrayList<Reply>();
					}
					Reply rep = new Reply();
					rep.setReply_comment(jai.getString("reply_comment"));
					rep.setReply_floor(jai.getString("reply_floor"));
					rep.setReply_name(jai.getString("reply_name"));
					ee.add(rep);
				}
				com.setReply(ee);
			}
			return com;
		} catch (JSONException e) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "数据异常";
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Maps each element to a UserName with id, status, img and name; status is stored through
	 * setStauts.
	 */
	public static List<UserName> user_list_string(String arr, Handler hand) {
		try {
			JSONArray jai = new JSONArray(arr);
			List<UserName> us = new ArrayList<UserName>();
			for (int i = 0; i < jai.length(); i++) {
				JSONObject obj = jai.getJSONObject(i);
				UserName t = new UserName();
				t.setUser_id(obj.getString("id"));
				t.setStauts(obj.getString("status"));
				t.setUser_img(obj.getString("img"));
				t.setUser_name(obj.getString("name"));
				us.add(t);
			}
			return us;
		} catch (JSONException e) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "数据异常";
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses the same element shape as user_list_string, with the same keys and the same UserName
	 * fields.
	 */
	public static List<UserName> search_string(String arr, Handler hand) {
		try {
			JSONArray jai = new JSONArray(arr);
			List<UserName> us = new ArrayList<UserName>();
			for (int i = 0; i < jai.length(); i++) {
				JSONObject obj = jai.getJSONObject(i);
				UserName t = new UserName();
				t.setUser_id(obj.getString("id"));
				t.setStauts(obj.getString("status"));
				t.setUser_img(obj.getString("img"));
				t.setUser_name(obj.getString("name"));
				us.add(t);
			}
			return us;
		} catch (JSONException e) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "数据异常";
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Paged list of topic summaries; unlike topic_list_string, it reads article_content and has no
	 * image or new flag per entry.
	 */
	public static TopicList topic_list_hot_string(String arr, Handler hand) {
		try {
			JSONObject obg = new JSONObject(arr);
			TopicList acll = new TopicList();
			acll.setPage_no(obg.getString("page_no"));
			acll.setTotal_page(obg.getString("total_page"));
			JSONArray arrs = new JSONArray(obg.getString("msg"));
			List<TopicDetail> ac = new ArrayList<TopicDetail>();
			for (int i = 0; i < arrs.length(); i++) {
				JSONObject bb = arrs.getJSONObject(i);
				TopicDetail a = new TopicDetail();
				a.setArticle_content(bb.getString("article_content"));
				a.setArticle_id(bb.getString("article_id"));
				a.setArticle_time(bb.getString("article_time"));
				a.setArticle_title(bb.getString("article_title"));
				a.setArticle_user(bb.getString("article_user"));
				a.setComment_num(bb.getString("comment_num"));
				ac.add(a);
			}
			acll.setTopic_list(ac);
			return acll;
		} catch (JSONException e) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "数据异常";
			hand.sendMessage(msg);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Paged response whose msg elements each hold baobao, user and dynamic arrays; their entries
	 * are appended to three lists shared across elements and set on a single ChildAction.
	 */
	public static ChildAction my_list_string(String arr, Handler hand) {
		try {
			JSONObject object = new JSONObject(arr);
			JSONArray jai = new JSONArray(object.getString("msg"));
			ChildAction ca = new ChildAction();
			ca.setPage_no(object.getString("page_no"));
			ca.setTotal_page(object.getString("total_page"));
			List<UserName> u = new ArrayList<UserName>();
			List<Child> bb = new ArrayList<Child>();
			List<MyAction> md = new ArrayList<MyAction>();
			for (int i = 0; i < jai.length(); i++) {
				JSONObject jo = jai.getJSONObject(i);
				JSONArray jis = jo.getJSONArray("baobao");
				for (int j = 0; j < jis.length(); j++) {
					JSONObject jay = jis.getJSONObject(j);
					Child bab = new Child();
					bab.setTime(jay.getString("time"));
					// The key toux goes to setImage and bgimg goes to setTous, so these Child
					// fields differ from the baobao_list_string mapping, where image comes from
					// the key image.
					bab.setImage(jay.getString("toux"));
					bab.setName(jay.getString("name"));
					bab.setTous(jay.getString("bgimg"));
					bb.add(bab);
				}
				ca.setBaobao(bb);
				JSONArray js = jo.getJSONArray("user");
				for (int k = 0; k < js.length(); k++) {
					JSONObject ab = js.getJSONObject(k);
					UserName us = new UserName();
					us.setLikes(ab.getString("like"));
					us.setFriends(ab.getString("friend"));
					us.setImages(ab.getString("images"));
					u.add(us);
				}
				ca.setUser(u);
				JSONArray mc = jo.getJSONArray("dynamic");
				for (int l = 0; l < mc.length(); l++) {
					// mm is created inside the loop, so each MyAction gets its own image list,
					// unlike the shared banner list in action_detail_string.
					List<String> mm = new ArrayList<String>();
					JSONObject ma = mc.getJSONObject(l);
					MyAction mi = new MyAction();
					mi.setContent(ma.getString("content"));
					mi.setDays(ma.getString("days"));
					mi.setId(ma.getString("id"));
					JSONArray imges = ma.getJSONArray("images");
					for (int m = 0; m < imges.length(); m++) {
						JSONObject dod = imges.getJSONObject(m);
						String mmm = dod.getString("banner_img");
						mm.add(mmm);
					}
					mi.setImages(mm);
					mi.setLike(ma.getString("like"));
					mi.setMoon(ma.getString("moon"));
					mi.setTime(ma.getString("time"));
					mi.setVideo(ma.getString("video"));
					// The JSON type field is stored through setStauts.
					mi.setStauts(ma.getString("type"));
					mi.setComment(ma.getString("comment"));
					md.add(mi);
				}
				ca.setDynamic(md);
			}
			return ca;
		} catch (JSONException e) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "数据异常";
			hand.sendMessage(msg);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Paged list of replies: the element key id becomes reply_id, floor becomes reply_floor, and
	 * content becomes reply_comment.
	 */
	public static ReplyList reply_my_string(String arr, Handler hand) {
		try {
			JSONObject obj = new JSONObject(arr);
			ReplyList rep = new ReplyList();
			rep.setPage_no(obj.getString("page_no"));
			rep.setTotal_page(obj.getString("total_page"));
			JSONArray jar = new JSONArray(obj.getString("msg"));
			List<Reply> re = new ArrayList<Reply>();
			for (int i = 0; i < jar.length(); i++) {
				JSONObject jai = jar.getJSONObject(i);
				Reply re1 = new Reply();
				re1.setArticle_id(jai.getString("article_id"));
				re1.setReply_id(jai.getString("id"));
				re1.setReply_floor(jai.getString("floor"));
				re1.setUimg(jai.getString("uimg"));
				re1.setUname(jai.getString("uname"));
				re1.setBeibi(jai.getString("beibi"));
				re1.setTime(jai.getString("time"));
				re1.setReply_comment(jai.getString("content"));
				re.add(re1);
			}
			rep.setReply_list(re);
			return rep;
		} catch (JSONException e) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "数据异常";
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns at once and delivers the result later: a new thread runs an HTTP GET on url and
	 * posts to hand, so hand's looper receives what = 6 with the Bitmap in obj, or what = 2 on any
	 * exception.
	 */
	public static void bitmap(final String url, final Handler hand) {
		final List<Bitmap> bp = new ArrayList<Bitmap>();
		new Thread(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				Log.d("tag", "url=" + url);
				HttpGet httpRequest = new HttpGet(url);
				HttpClient httpclient = new DefaultHttpClient();
				try {
					HttpResponse httpResponse = httpclient.execute(httpRequest);
					// Only status 200 is handled; any other status neither decodes nor posts, so
					// the handler hears nothing for that request.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						HttpEntity httpEntity = httpResponse.getEntity();
						InputStream is = httpEntity.getContent();
						// available() reports only the bytes readable without blocking, not the
						// image size, so this print is not a content length.
						System.out.println(is.available());
						System.out.println("Get, Yes!");
						// BitmapFactory.decodeStream returns null for data it cannot decode, so a
						// what = 6 message may carry a null obj.
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						bp.add(bitmap);
						Log.d("tag", "list=" + bp.size());
						if (bp.size() > 0) {
							Message mag = new Message();
							mag.what = 6;
							mag.obj = bitmap;
							hand.sendMessage(mag);
						}
						is.close();
					}
				} catch (Exception e) {
					// Network, stream and decode exceptions land here; the message carries no obj,
					// only what = 2.
					Message mag = new Message();
					mag.what = 2;
					hand.sendMessage(mag);
					e.printStackTrace();
				} finally {
					// Closes the connection and any stream left open.
					httpclient.getConnectionManager().shutdown();
				}

			}
		}).start();
	}

	/**
	 * Flattens five arrays of one object into a single list and tags each MyMessage by its source:
	 * admin_msg "1", birth_msg "2", friend_msg "3", circle_msg "4" and comment_msg "5". Order
	 * follows the arrays, so two admin entries and one friend entry give types 1, 1, 3.
	 */
	public static List<MyMessage> message_string(String arr, Handler hand) {
		try {
			JSONObject jay = new JSONObject(arr);
			// All five keys must be present, even as empty arrays, or getJSONArray throws and no
			// list is returned.
			JSONArray j1 = jay.getJSONArray("admin_msg");
			List<MyMessage> my = new ArrayList<MyMessage>();
			for (int i = 0; i < j1.length(); i++) {
				JSONObject rj = j1.getJSONObject(i);
				MyMessage mm = new MyMessage();
				mm.setTitle(rj.getString("title"));
				mm.setContent(rj.getString("content"));
				mm.setType("1");
				my.add(mm);
			}
			JSONArray j2 = jay.getJSONArray("birth_msg");
			for (int j = 0; j < j2.length(); j++) {
				JSONObject rj = j2.getJSONObject(j);
				MyMessage mm = new MyMessage();
				mm.setTitle(rj.getString("title"));
				mm.setContent(rj.getString("content"));
				mm.setType("2");
				my.add(mm);
			}
			JSONArray j3 = jay.getJSONArray("friend_msg");
			for (int k = 0; k < j3.length(); k++) {
				JSONObject rj = j3.getJSONObject(k);
				MyMessage mm = new MyMessage();
				// Friend messages take their id from msg_id, while circle and comment messages use
				// id; admin and birth entries get no id.
				mm.setId(rj.getString("msg_id"));
				mm.setTitle(rj.getString("title"));
				mm.setContent(rj.getString("content"));
				mm.setType("3");
				my.add(mm);
			}
			JSONArray j4 = jay.getJSONArray("circle_msg");
			for (int l = 0; l < j4.length(); l++) {
				JSONObject rj = j4.getJSONObject(l);
				MyMessage mm = new MyMessage();
				mm.setId(rj.getString("id"));
				mm.setCircle_id(rj.getString("circle_id"));
				mm.setTitle(rj.getString("title"));
				mm.setContent(rj.getString("content"));
				mm.setType("4");
				my.add(mm);
			}
			JSONArray j5 = jay.getJSONArray("comment_msg");
			for (int m = 0; m < j5.length(); m++) {
				JSONObject rj = j5.getJSONObject(m);
				MyMessage mm = new MyMessage();
				mm.setId(rj.getString("id"));
				mm.setTitle(rj.getString("title"));
				mm.setContent(rj.getString("content"));
				// The entry's own type key goes to setStutas, kept apart from the source tag set
				// through setType.
				mm.setStutas(rj.getString("type"));
				mm.setType("5");
				my.add(mm);
			}
			return my;
		} catch (JSONException e) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "数据异常";
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the beibi, first and label values with their ids; the last element wins, and an empty
	 * array returns null.
	 */
	public static ActionDefault default_string(String arr, Handler hand) {
		try {
			JSONArray jai = new JSONArray(arr);
			ActionDefault arl = null;
			for (int i = 0; i < jai.length(); i++) {
				JSONObject obj = jai.getJSONObject(i);
				arl = new ActionDefault();
				arl.setBeibi(obj.getString("beibi"));
				arl.setBeibi_id(obj.getString("beibi_id"));
				arl.setFirst(obj.getString("first"));
				arl.setFirst_id(obj.getString("first_id"));
				arl.setLabel(obj.getString("label"));
				arl.setLabel_id(obj.getString("label_id"));
			}
			return arl;
		} catch (JSONException e) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "数据异常";
			e.printStackTrace();
		}
		return null;
	}
	
	public static Version version_string(String arr, Handler hand) {
		try {
			JSONArray jai = new JSONArray(arr);
			Version ver = null;
			for (int i = 0; i < jai.length(); i++) {
				JSONObject obj = jai.getJSONObject(i);
				ver = new Version();
				// getInt accepts a number or a numeric string, and + "" turns it back into decimal
				// text, so 7 or "7" both become "7"; a non-numeric value throws JSONException.
				ver.setMsg_num(obj.getInt("msg_num") + "");
				ver.setVersion_num(obj.getString("version_num"));
				// The key version_url is stored as load_link.
				ver.setLoad_link(obj.getString("version_url"));
			}
			return ver;
		} catch (JSONException e) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "数据异常";
			e.printStackTrace();
		}
		return null;
	}


}
