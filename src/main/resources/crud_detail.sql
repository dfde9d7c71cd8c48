-- crud_detail: a row per column of a table that CRUD.make and CRUDService.make
-- write scripts and pages for. DATA_TYPE: NUMBER, VARCHAR2, DATE, TEXT or
-- SELECT (Oracle); INT..., VARCHAR..., DATE, TEXT or SELECT (MySQL/PostgreSQL).
-- CHECK_NULLABLE 1: the column is required. RELATED: a SELECT's service.
create table if not exists crud_detail (
	id varchar(50) not null,
	column_id integer not null,
	column_name varchar(128) not null,
	label varchar(200),
	data_type varchar(30) not null,
	data_length integer,
	check_nullable integer default 0 not null,
	related varchar(500)
);
