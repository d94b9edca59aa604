package com.bravelor.ypai.proto.req;

public class ReqUserBalance extends ReqUid {
}
