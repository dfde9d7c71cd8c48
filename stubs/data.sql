-- Seed of the data service's stand-in (H2 in Oracle mode): the rows that the
-- example page, the login and the tests use.
create table item (id number(10) primary key, name varchar2(100), val varchar2(100));
insert into item values (1, 'Hà Nội', 'HN');
insert into item values (2, 'Đà Nẵng', 'DN');
insert into item values (3, 'Hồ Chí Minh', 'HCM');
insert into item values (4, 'Tom & "Jerry" <b>', 'x<y');

create table tree_node (id number(10) primary key, parent_id number(10), label varchar2(100), link varchar2(200), member_type_id number(10));
insert into tree_node values (1, 0, 'Việt Nam', '#vn', 1);
insert into tree_node values (2, 1, 'Miền Bắc', '#north', 2);
insert into tree_node values (3, 2, 'Hà Nội', '#hn', 3);
insert into tree_node values (4, 1, 'Miền Nam', '#south', 2);
insert into tree_node values (5, 99, 'Mồ côi', '#orphan', 3);

create table users (username varchar2(50) primary key, password varchar2(32));
-- passwords: admin123, guest1234 and abc1234 (too short to be let in), as MD5 in hex
insert into users values ('admin', '0192023a7bbd73250516f069df18b500');
insert into users values ('guest', 'fac38cbc2e0af6719ea5c399e832739e');
insert into users values ('short', 'a141c47927929bc2d1fb6d336a256df4');

create table user_roles (username varchar2(50), role_id varchar2(50));
insert into user_roles values ('admin', 'ADMIN');
insert into user_roles values ('admin', 'USER');
insert into user_roles values ('guest', 'USER');

create table menu (id number(10) primary key, role_id varchar2(50), lang varchar2(10), ord number(10), menu_level number(10), name varchar2(100), detail_file varchar2(200), picture_file varchar2(100));
insert into menu values (1, 'USER', 'vi_VN', 1, 1, 'Trang chủ', 'example.jsp', 'fa fa-home');
insert into menu values (2, 'ADMIN', 'vi_VN', 2, 1, 'Quản trị', '#', 'fa fa-cog');
insert into menu values (3, 'ADMIN', 'vi_VN', 3, 2, 'Người dùng', 'example.jsp?tab=users', 'fa fa-user');
insert into menu values (4, 'ADMIN', 'vi_VN', 4, 2, 'Vai trò', 'example.jsp?tab=roles', 'fa fa-users');
