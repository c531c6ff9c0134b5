/*
 * Holds the server endpoint addresses as string constants. Every address except lottery is built
 * by appending a path that starts with /fenledex_snatch/v1/ to the shared base URL, so changing
 * the host changes all of them together. The segment after v1 (login, register, user, u, product,
 * shareShow, help) sorts the endpoints into groups. Several constants share a final path segment
 * or a comment but differ in that group segment, so the full path, not the name or comment,
 * decides which endpoint a constant reaches.
 */
package com.fenledex.shdb.http;

/**
 * Interface fields are implicitly public static final, so every entry here is a constant. Each
 * value concatenates only literals and other constants, which makes it a compile-time constant
 * expression. The compiler therefore copies the finished string into every class that reads it, so
 * a class compiled against old values keeps them until it is recompiled itself.
 */
public interface Url {

	final static String URL = "http://api.example";
	// 彩票地址
	String lottery = "http://caipiao.163.com/award/cqssc/";
	// 用户信息
	String USER = URL + "/fenledex_snatch/v1/user/getUser";

	// 获取验证码
	String GETSN = URL + "/fenledex_snatch/v1/login/getSn";

	// 登录
	String LOGING = URL + "/fenledex_snatch/v1/login/login";

	// 获取验证码
	String GAINCODE = URL + "/fenledex_snatch/v1/register/getSn";
	// 完成注册
	String ACCOPMLISH = URL + "/fenledex_snatch/v1/register/register";
	// 幸运页面
	String LuckyPage = URL + "/fenledex_snatch/v1/product/luckList";
	// 心动页面
	String HomePage = URL + "/fenledex_snatch/v1/product/productList";
	// 心动页面轮播
	String HomePageAds = URL + "/fenledex_snatch/v1/product/getAd";
	// 首页轮播
	String HomePageScroll = URL + "/fenledex_snatch/v1/product/getNowBuyProduct";
	// 更新用户头像
	String UPLOADUSERFACE = URL + "/fenledex_snatch/v1/user/uploadUserFace";
	// 重置密码
	String FINDPASSWORD = URL + "/fenledex_snatch/v1/login/findPassword";

	// 设置新密码
	String UPDATEPASSWORD = URL + "/fenledex_snatch/v1/user/updatePassword";

	// 幸运页面最新揭晓列表
	String GoodsPublicList = URL + "/fenledex_snatch/v1/product/announceDetailsList";
	// 竞拍详情页面最新揭晓列表
	String JSXQPublicList = URL
			+ "/fenledex_snatch/v1/product/productDetailsList";
	// 心动幸运列表
	String GoodsList = URL + "/fenledex_snatch/v1/product/list";
	// 商品详情
	String GoodsDetails = URL + "/fenledex_snatch/v1/product/details";
	// 商品清单
	String GoodsNewDetails = URL + "/fenledex_snatch/v1/product/newestDetails";
	// 我的购物车
	String MyGoodsCar = URL + "/fenledex_snatch/v1/user/getMycart";
	// 商品分类
	String getGoodsClasify = URL + "/fenledex_snatch/v1/product/getSort";
	// 删除购物车
	String DeleteProduct = URL + "/fenledex_snatch/v1/user/deleteProduct";
	// 编辑购物车
	String UpdateProduct = URL + "/fenledex_snatch/v1/user/updateProduct";
	// 全部开拍再投加入购物车
	String MyCartGoPay = URL + "/fenledex_snatch/v1/user/myCartGoPay";
	// 用户投标记录列表
	String UserPostList = URL + "/fenledex_snatch/v1/product/productPostList";
	// 检查验证码
	String CHECKSN = URL + "/fenledex_snatch/v1/login/checkSn";
	// 获取声码
	String GETSNATCHCODE = URL + "/fenledex_snatch/v1/product/participatePerson";
	// 获取商品揭晓个人记录列表
	String GoodsParticy = URL
			+ "/fenledex_snatch/v1/product/participateList";
	// 小哥关联我的列表
	String BelowManageList = URL + "/fenledex_snatch/v1/user/belowManageList";
	// 我的中奖纪录
	String WINNERRECORD = URL + "/fenledex_snatch/v1/user/winnerRecord";
	// 确认收货详情
	String CONFIRMORDERDETAIL = URL
			+ "/fenledex_snatch/v1/user/confirmOrderDetail";
	// 获取用户中奖商品状态
	String GETUSERPRODUCTSTATE = URL
			+ "/fenledex_snatch/v1/user/getUserProductState";
	// 提交收获地址
	String saveaddress = URL + "/fenledex_snatch/v1/user/saveAddress";
	// 用户收货地址列表
	String USERADDRESSLIST = URL + "/fenledex_snatch/v1/user/userAddressList";
	// 确认支付
	String PayView = URL + "/fenledex_snatch/v1/user/payView";
	// 删除收货地址
	String DELETEADDRESS = URL + "/fenledex_snatch/v1/user/deleteAddress";
	// 确认地址
	String AFFIRMADDRESS = URL + "/fenledex_snatch/v1/user/affirmAddress";
	// 确认收货
	String AuditOperation = URL + "/fenledex_snatch/v1/user/auditOperation";
	// 上传晒单
	String UPSHAREINFO = URL + "/fenledex_snatch/v1/user/upShareInfo";
	// 单个晒单晒单列表
	String POSTSINGLELIST = URL + "/fenledex_snatch/v1/user/postSingleList";
	// 单个晒单加1
	String POSTSINGLEADDSHARE = URL
			+ "/fenledex_snatch/v1/user/postSingleAddShare";
	// 晒单评论列表
	String SHARECOMMENTLIST = URL
			+ "/fenledex_snatch/v1/shareShow/shareCommentList";
	// 用户晒单列表
	String USERBUYLIST = URL + "/fenledex_snatch/v1/user/userBuyList";
	// 用户晒单列表
	String EUSERBUYLIST = URL + "/fenledex_snatch/v1/u/userBuyList";

	// 获取用户购买记录列表
	String GETBUYLIST = URL + "/fenledex_snatch/v1/user/getBuyList";

	// 获取用户购买记录列表
	String EGETBUYLIST = URL + "/fenledex_snatch/v1/u/getBuyList";

	// 获取用户信息
	String GETUSER = URL + "/fenledex_snatch/v1/u/getUser";

	// 运行退出登录
	String LOGING_EXIT = URL + "/fenledex_snatch/v1/user/loginOut";

	// 更新用户信息
	String UPDATEUSER = URL + "/fenledex_snatch/v1/user/updateUser";

	// 晒单动态评论
	String POSTCOMMENT = URL + "/fenledex_snatch/v1/user/postComment";
	// 获取系统常量
	String GetSystemConstant = URL + "/fenledex_snatch/v1/help/getSystemConstant";

	// 获取商品公告详情
	String GetNews = URL + "/fenledex_snatch/v1/help/getNews";

	// 版本更新
	String GETVERSION = URL + "/fenledex_snatch/v1/help/getVersion";

	// 个人分享
	String USERPOSTINFO = URL + "/fenledex_snatch/v1/shareShow/userPostInfo";

	// 晒单动态
	String EUSERPOSTLIST = URL + "/fenledex_snatch/v1/shareShow/userPostList";

	// 获取测试数据
	String GETTEST = URL + "/fenledex_snatch/v1/help/getTest";

	// 意见反馈
	String SUGGESTIONADD = URL + "/fenledex_snatch/v1/help/suggestionAdd";
	// 幸运榜单
	String LUCKDRAW = URL + "/fenledex_snatch/v1/user/luckDraw";

	// 热门搜索关键词
	String HotKeyword = URL + "/fenledex_snatch/v1/product/getHotKeyword";

	// 搜索商品
	String SearchList = URL + "/fenledex_snatch/v1/product/searchList";
	// 邀请好友
	String appInvite = URL + "/fenledex_snatch/v1/user/appInvite";

	// 签到
	String SIGNIN = URL + "/fenledex_snatch/v1/user/signIn";

	// 获取签到
	String GETSIGNIN = URL + "/fenledex_snatch/v1/user/getSignIn";

	// 利润
	String COMMISSIONDETAILLIST = URL
			+ "/fenledex_snatch/v1/user/commissionDetailList";
	// 积分
	String COMMISSIONPOINTSLIST = URL
			+ "/fenledex_snatch/v1/user/commissionPointsList";

	// 收支明细
	String AccountDetailList = URL + "/fenledex_snatch/v1/user/accountDetailList";

	// 申请直推收益
	String INVITEDMANAGELIST = URL + "/fenledex_snatch/v1/user/invitedManageList";

	// 申请代理
	String APPLYGENERALIZE = URL + "/fenledex_snatch/v1/user/applyGeneralize";

	// 申请代理列表
	String GENERALIZEMANAGELIST = URL
			+ "/fenledex_snatch/v1/user/generalizeManageList";

	// 推广热门
	String GETGENERALIZEHOT = URL + "/fenledex_snatch/v1/user/getGeneralizeHot";

	// 兑换积分
	String EXCHANGECOMMISSIONPOINTS = URL
			+ "/fenledex_snatch/v1/user/exchangeCommissionPoints";
	// 申请提现
	String APPLYMENTIONADD = URL + "/fenledex_snatch/v1/user/applyMentionAdd";

	// 申请提现明细的列表
	String APPLYMENTIONDETAILLIST = URL
			+ "/fenledex_snatch/v1/user/applyMentionDetailList";

	// 幸运转盘
	String GETTHECHEST = URL + "/fenledex_snatch/v1/user/getTheChest";

	// 代理商品
	String GroupProductList = URL + "/fenledex_snatch/v1/product/groupProductList";
	// 代理商品
	String InGroupProductList = URL
			+ "/fenledex_snatch/v1/product/inGroupProductList";
	// 代理详情
	String GroupDetails = URL + "/fenledex_snatch/v1/product/groupDetails";
	// 代理详情
	String InGroupDetails = URL + "/fenledex_snatch/v1/product/inGroupDetails";
	// 代理商品
	String MyGroupProductList = URL + "/fenledex_snatch/v1/user/groupProductList";

	/**
	 * Built like the others, under the product group. Names that look alike still reach different
	 * endpoints when their group differs. GETSN and GAINCODE both end in getSn, but one is under
	 * login and the other under register. GroupProductList and MyGroupProductList both end in
	 * groupProductList, but one is under product and the other under user. USERBUYLIST and
	 * EUSERBUYLIST are under user and u. When a constant is added, check the whole path against
	 * these pairs.
	 */
	String GETAWARDDETAIL = URL + "/fenledex_snatch/v1/product/getAwardDetail";
	
	String APPLYMENTIONADDTOUSER=URL + "/fenledex_snatch/v1/user/applyMentionAddToUser";
}
